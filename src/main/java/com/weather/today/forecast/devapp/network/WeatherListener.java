package com.weather.today.forecast.devapp.network;

/**
 * Receives both success and failure for one RequestType. extraInfo echoes whatever the sender
 * supplied, possibly empty.
 */
public interface WeatherListener {
  /**
   * Get successful data after server responded
   * @param type Request Type of response data
   * @param response server result data
   */
  void onRequestSuccess(RequestType type, String response ,String extraInfo);

  /**
   * Get error after request failed
   * @param type Request Type which received error
   * @param error code
   */
  void onRequestError(RequestType type, int error, String errorMessage);
}
