package com.weather.today.forecast.devapp.network;

/**
 * Callback for status of request
 * Used to provide returned result when remote API request completed
 */
public interface ResultCallback {
  /**
   * Called when remote API request completed
   * @param isSuccess Is request success or failed
   * @param result Server result, or error details when the request failed
   */
  void onResult(boolean isSuccess, Object result);
}
