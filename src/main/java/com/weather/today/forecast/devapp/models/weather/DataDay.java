/*
 * Value holder for one forecast day, read only through getters: the same readings as Currently
 * plus sun times, moon phase, daily extremes and ozone. Numbers never filled read as 0 and strings
 * as null.
 */
package com.weather.today.forecast.devapp.models.weather;

import java.io.Serializable;

/**
 * One day of a forecast, in US units; times in epoch seconds. moonPhase is a fraction 0..1 as text.
 */
public class DataDay implements Serializable {
    private String summary;
    private String icon;
    private long time;
    private double precipIntensity;
    /**
     * Text, as in Currently, so it may be null and needs parsing.
     */
    private String precipProbability;
    private String precipType;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    /**
     * Sunrise and sunset are epoch seconds like time, so they need the same multiplication by 1000
     * before formatting.
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * Text, so it must be parsed to a double before getMoonPhase or getMoonPhaseIcon; 0.5 maps to
     * index 4.
     */
    private String moonPhase;
    /**
     * °F, converted with toCelsius when the Fahrenheit setting is off.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double ozone;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getTime() {
        return time;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getOzone() {
        return ozone;
    }
}
