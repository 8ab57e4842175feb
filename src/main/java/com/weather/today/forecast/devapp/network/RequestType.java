package com.weather.today.forecast.devapp.network;

/**
 * Tags each result so one listener can serve several request kinds. WeatherLoader also builds
 * request tags from a value's toString.
 */
public enum RequestType {
  ADDRESS_DETAILS,
  WEATHER_REQUEST,      //request type to get weather forecast for current time
  WEATHER_REQUEST_HOURLY,    //request type to get weather forecast for a given time
  LOCATION_REQUEST,
  CURRENT_LOCATION_IP,  //request type to get current location based on IP

  LOCK_WEATHER,
  NOTIFI_WEATHER,
  WIDGET_WEATHER,
  NOTIFI_TEMP_WEATHER,
}
