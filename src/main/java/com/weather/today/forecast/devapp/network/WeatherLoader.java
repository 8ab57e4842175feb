/*
 * Fetches forecast and history weather data through the proxy URLs and reports every outcome to
 * one listener. fetchWeather and fetchWeatherIfStale skip the network when the last update is
 * within 15 or 30 minutes; otherwise they go through requestWeather. fetchHourlyWeather asks for
 * data at a given time. The forecast and hourly paths each keep their own in-flight flag, request
 * tag, handler and 10-second timeout, so one of each can run at the same time. A response counts
 * only if it contains both "timezone" and "hourly".
 */
package com.weather.today.forecast.devapp.network;

import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.today.forecast.devapp.BaseApplication;
import com.weather.today.forecast.devapp.helper.WeatherUtils;

/**
 * Used to get weather data from remote server
 */
public class WeatherLoader {
  /**
   * Every failure reaches this listener as code -101 (a forecast failure with the extra info as its
   * message), including a refresh skipped as too recent.
   */
  private WeatherListener listener;

  /**
   * Created on the first forecast request, on the looper of the calling thread.
   */
  private Handler handler;
  private Handler hourlyHandler;
  /**
   * The two-argument constructor replaces this type. Its name is also part of the request tag,
   * e.g. "GET_WEATHER_DATA" + "WEATHER_REQUEST", so loaders of different types do not cancel each
   * other's requests.
   */
  private RequestType requestType = RequestType.WEATHER_REQUEST;
  private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
  /**
   * True from sending until the callback runs; setRequesting lets callers change it.
   */
  private boolean requesting = false;
  private boolean hourlyRequesting = false;
  /**
   * Returned unchanged with both successes and errors on the forecast path.
   */
  private String extraInfo = "";

  public WeatherLoader(WeatherListener listener) {
    this.listener = listener;
  }

  public WeatherLoader(RequestType requestType, WeatherListener listener) {
    this.listener = listener;
    this.requestType = requestType;
  }

  public void setExtraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  public void setRequesting(boolean requesting) {
    this.requesting = requesting;
  }

  public void fetchWeather(double latitude, double longitude, long updated) {
    DebugLog.loge("getWeatherData");
    //return when request lower 15 minutes
    if (updated > 0 && System.currentTimeMillis() - updated < 15 * 60 * 1000) {
      Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: \nCurrent Time: "
          + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: "
          + WeatherUtils.formatTime(updated, "HH:mm:ss"));

      if (listener != null) {
        listener.onRequestError(requestType, -101, extraInfo);
      }

      return;
    }

    requestWeather(latitude, longitude);
  }

  public void fetchWeatherIfStale(double latitude, double longitude, long updated) {
    //return when request lower 30 minutes
    if (updated > 0 && System.currentTimeMillis() - updated < 30 * 60 * 1000) {
      Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: \nCurrent Time: "
          + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: "
          + WeatherUtils.formatTime(updated, "HH:mm:ss"));

      if (listener != null) {
        listener.onRequestError(requestType, -101, extraInfo);
      }

      return;
    }

    requestWeather(latitude, longitude);
  }

  private void requestWeather(double latitude, double longitude) {
    // A second call while one is in flight fails at once rather than waiting.
    if (requesting) {
      if (listener != null) {
        listener.onRequestError(requestType, -101, extraInfo);
      }

      return;
    }

    requesting = true;
    VolleyRequest request = new VolleyRequest();

    request.sendRequest(UrlBuilder.buildForecastUrl(latitude, longitude), "GET_WEATHER_DATA" + requestType.toString(),
        true, new ResultCallback() {
          @Override
          public void onResult(boolean success, Object result) {
            requesting = false;

            if (success) {
              String response = String.valueOf(result);

              // String.valueOf never returns null, so empty bodies or bodies missing either key
              // fall through to the error below.
              if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                if (listener != null) {
                  listener.onRequestSuccess(requestType, response, extraInfo);
                }

                return;
              }
            }

            if (listener != null) {
              listener.onRequestError(requestType, -101, extraInfo);
            }
          }
        });

    if (handler == null) {
      handler = new Handler();
    }

    // Replacing any pending timeout keeps only the latest request's timer running.
    handler.removeCallbacks(timeoutRunnable);
    handler.postDelayed(timeoutRunnable, 10000);
  }

  /**
   * Still in flight after 10 seconds: the tagged request is cancelled and failure is reported.
   */
  Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      if (requesting) {
        DebugLog.loge("Cancel get weather data");
        BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + requestType.toString());

        if (listener != null) {
          listener.onRequestError(requestType, -101, extraInfo);
        }
      }
    }
  };

  /**
   * There is no staleness check here. updated is the time placed in the history URL.
   */
  public void fetchHourlyWeather(double latitude, double longitude, long updated) {
    if (hourlyRequesting) {
      if (listener != null) {
        listener.onRequestError(hourlyRequestType, -101, "");
      }

      return;
    }

    hourlyRequesting = true;
    VolleyRequest request = new VolleyRequest();

    request.sendRequest(UrlBuilder.buildHistoryUrl(latitude, longitude, updated), "GET_WEATHER_DATA" + hourlyRequestType.toString(),
        true, new ResultCallback() {
          @Override
          public void onResult(boolean success, Object result) {
            hourlyRequesting = false;

            if (success) {
              String response = String.valueOf(result);

              if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                if (listener != null) {
                  // The requested time comes back as extraInfo, so the listener can match the data
                  // to the time it asked for.
                  listener.onRequestSuccess(hourlyRequestType, response, String.valueOf(updated));
                }

                return;
              }
            }

            if (listener != null) {
              listener.onRequestError(hourlyRequestType, -101, "");
            }
          }
        });

    if (hourlyHandler == null) {
      hourlyHandler = new Handler();
    }

    hourlyHandler.removeCallbacks(hourlyTimeoutRunnable);
    hourlyHandler.postDelayed(hourlyTimeoutRunnable, 10000);
  }

  Runnable hourlyTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      if (hourlyRequesting) {
        DebugLog.loge("Cancel get weather data hourly");
        BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyRequestType.toString());

        if (listener != null) {
          listener.onRequestError(hourlyRequestType, -101, "");
        }
      }
    }
  };
}
