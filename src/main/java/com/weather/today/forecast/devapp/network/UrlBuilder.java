package com.weather.today.forecast.devapp.network;

import com.utility.DebugLog;
import com.weather.today.forecast.devapp.helper.WeatherUtils;

/**
 * Provide API url based on purpose of server request
 */
public class UrlBuilder {
  /**
   * The forecast proxy; the system property weather.proxy.url overrides it (tests, the start).
   */
  private static String proxyUrl() {
    return System.getProperty("weather.proxy.url", "https://api.forecast-proxy.example/api.php");
  }

  /**
   * Build URL to get IP information, based on the given key
   * @param key value of IPFind key
   * @return request URL for IPFind server
   */
  public static String buildIpFindUrl(String key) {
    // The key is appended as is, without encoding.
    return System.getProperty("weather.iplookup.url", "https://ipfind.co/me") + "?auth=" + key;
  }

  /**
   * Build URL to get API key for IPFind server
   * @return API key URL of IPFind service
   */
  public static String buildApiKeyUrl() {
    // Each proxy call joins version, type, app_id and the target request into one string. The type
    // value and the request differ per builder.
    StringBuilder url = new StringBuilder();
    url.append("version=1&");
    url.append("type=1");
    url.append("&app_id=").append("com.weather.today.forecast.devapp");
    url.append("&request=https://ipfind.co/me?auth=TOH_KEY");

    // The whole string, nested request included, goes through encodeRequest and is sent as the
    // single param value.
    String param = WeatherUtils.encodeRequest(url.toString());
    DebugLog.logd("URL: " + url.toString());

    // trim drops any leading or trailing whitespace left around the encoded param.
    return (proxyUrl() + "?param=" + param).trim();
  }

  /**
   * Build URL to get address information, based on longitude and latitude
   * @param latitude latitude of location
   * @param longitude longitude of location
   * @return request URL wrapping the Google geocode request
   */
  public static String buildGeocodeUrl(double latitude, double longitude) {
    StringBuilder url = new StringBuilder();
    url.append("version=1&");
    url.append("type=4");
    url.append("&app_id=").append("com.weather.today.forecast.devapp");
    url.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
    // StringBuilder.append(double) never uses locale separators, but switches to exponent form
    // below 0.001, so 0.0001 becomes 1.0E-4.
    url.append("latlng=").append(latitude).append(",").append(longitude);
    url.append("&key=TOH_KEY");

    String param = WeatherUtils.encodeRequest(url.toString());
    DebugLog.logd("URL: " + url.toString());

    return (proxyUrl() + "?param=" + param).trim();
  }

  /**
   * Build URL to get location information, based on address string
   * @param address address string
   * @return request URL wrapping the Google geocode request
   */
  public static String buildAddressUrl(String address) {
    StringBuilder url = new StringBuilder();
    url.append("version=1&");
    url.append("type=4");
    url.append("&app_id=").append("com.weather.today.forecast.devapp");
    url.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
    // Only the address goes through urlEncode; the other parts are appended unchanged.
    url.append("address=").append(WeatherUtils.urlEncode(address));
    url.append("&key=TOH_KEY");

    String param = WeatherUtils.encodeRequest(url.toString());
    DebugLog.logd("URL: " + url.toString());

    return (proxyUrl() + "?param=" + param).trim();
  }

  /**
   * Build URL to get weather data, based on longitude and latitude
   * @param latitude latitude of location
   * @param longitude longitude of location
   * @return request URL wrapping the weather forecast request
   */
  public static String buildForecastUrl(double latitude, double longitude) {
    StringBuilder url = new StringBuilder();
    url.append("version=1&");
    url.append("type=2");
    url.append("&app_id=").append("com.weather.today.forecast.devapp");
    url.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
    // Same raw double formatting as in buildGeocodeUrl.
    url.append(latitude).append(",").append(longitude);

    String param = WeatherUtils.encodeRequest(url.toString());
    DebugLog.logd("URL: " + url.toString());

    return (proxyUrl() + "?param=" + param).trim();
  }

  /**
   * Build URL to get weather data in history, based on longitude, latitude and time
   * @param latitude latitude of location
   * @param longitude longitude of location
   * @param time time in history
   * @return request URL wrapping the weather history request
   */
  public static String buildHistoryUrl(double latitude, double longitude, long time) {
    StringBuilder url = new StringBuilder();
    url.append("version=1&");
    url.append("type=5");
    url.append("&app_id=").append("com.weather.today.forecast.devapp");
    url.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
    // Gives latitude,longitude,time, e.g. 10.5,20.25,1500000000 for a time value of 1500000000.
    url.append(latitude).append(",").append(longitude);
    url.append(",").append(time);

    String param = WeatherUtils.encodeRequest(url.toString());
    DebugLog.logd("URL: " + url.toString());

    return (proxyUrl() + "?param=" + param).trim();
  }
}
