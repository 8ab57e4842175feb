/*
 * Finds the current location in up to two network phases, both started by detectLocation. When no
 * lookup key is stored, it first fetches one through the proxy, saves it in preferences and calls
 * detectLocation again, which then queries the IP lookup service with that key. Each phase arms
 * its own 10-second timeout on the shared handler. A response callback removes both pending
 * timeouts, while a timeout that fires first cancels the tagged requests and reports failure. The
 * volatile flags let the timeout runnables see whether their phase has finished.
 */
package com.weather.today.forecast.devapp.network;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.today.forecast.devapp.BaseApplication;
import com.weather.today.forecast.devapp.database.PreferenceHelper;

/**
 * Used to find current location based on IP address
 */
public class LocationFinder {
  private WeatherListener listener;

  /**
   * Created in the constructor, so timeouts run on the looper of the thread that built this
   * object.
   */
  private Handler handler;
  private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
  /**
   * True while either phase is in flight; callbacks and timeouts clear it.
   */
  private volatile boolean locating = false;
  /**
   * Only ever set to true, so one instance fetches the key at most once.
   */
  private boolean keyRequested = false;
  /**
   * Starts true so the key timeout does nothing unless a key fetch is running.
   */
  private volatile boolean keyFetchDone = true;
  /**
   * Starts true so the lookup timeout does nothing unless a lookup is running.
   */
  private volatile boolean networkDone = true;
  /**
   * Shared by both phases, in milliseconds.
   */
  private static int timeoutMs = 10000;

  public LocationFinder(WeatherListener listener) {
    this.listener = listener;
    handler = new Handler();
  }

  public boolean isLocating() {
    return locating;
  }

  public void detectLocation(final Context context) {
    if (context == null) {
      return;
    }

    String apiKeyFindLocation = PreferenceHelper.getApiKeyFindLocation(context);

    if (apiKeyFindLocation.isEmpty()) {
      if (!keyRequested) {
        requestApiKey(context);

        return;
      }
    }

    DebugLog.loge("getAddressFromNetwork");
    // Marked unfinished before sending, so a timeout that fires before the response reports
    // failure.
    networkDone = false;
    locating = true;
    VolleyRequest request = new VolleyRequest();

    // Passing true cancels any earlier lookup with the same tag, so only the newest one can
    // answer.
    request.sendRequestWithContext(context, UrlBuilder.buildIpFindUrl(apiKeyFindLocation),
        "GET_ADDRESS_FROM_NETWORK", true, new ResultCallback() {
          @Override
          public void onResult(boolean success, Object result) {
            locating = false;
            networkDone = true;
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(keyTimeoutRunnable);

            // A body counts as a location only if it contains "country_code"; any other body or a
            // failed request becomes an error.
            if (success && String.valueOf(result).contains("country_code")) {
              listener.onRequestSuccess(requestType, String.valueOf(result), "");
            } else {
              if (listener != null) {
                listener.onRequestError(requestType, -101, "Detect current location failed.");
              }
            }
          }
        });

    // Both timeouts are removed before posting, so only this phase's timer stays pending.
    try {
      handler.removeCallbacks(networkTimeoutRunnable);
      handler.removeCallbacks(keyTimeoutRunnable);
      handler.postDelayed(networkTimeoutRunnable, timeoutMs);
    } catch (Exception e) {

    }
  }

  Runnable networkTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      if (!networkDone) {
        locating = false;
        DebugLog.loge("Cancel get location from network");
        BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");

        if (listener != null) {
          listener.onRequestError(requestType, -101, "Detect current location failed.");
        }
      }
    }
  };

  private void requestApiKey(final Context context) {
    keyRequested = true;
    keyFetchDone = false;
    locating = true;
    VolleyRequest request = new VolleyRequest();

    request.sendRequest(UrlBuilder.buildApiKeyUrl(), "REQUEST_TAG_GET_KEY",
        true, new ResultCallback() {
          @Override
          public void onResult(boolean success, Object result) {
            keyFetchDone = true;
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(keyTimeoutRunnable);

            if (success) {
              String apiKey = String.valueOf(result);
              DebugLog.loge("apiKey received");

              // Rejects bodies that hold an error text instead of a key, such as a Volley error
              // description.
              if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
                if (listener != null) {
                  locating = false;
                  listener.onRequestError(requestType, -101, "Detect current location failed.");
                }
              } else {
                // Writes to preferences only when the key changed.
                if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                  PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                }

                // The stored key is now non-empty, so this call goes straight to the IP lookup
                // phase.
                detectLocation(context);
              }
            } else {
              locating = false;

              if (listener != null) {
                listener.onRequestError(requestType, -101, "Detect current location failed.");
              }
            }
          }
        });

    try {
      handler.removeCallbacks(networkTimeoutRunnable);
      handler.removeCallbacks(keyTimeoutRunnable);
      handler.postDelayed(keyTimeoutRunnable, timeoutMs);
    } catch (Exception e) {

    }
  }

  Runnable keyTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      if (!keyFetchDone) {
        locating = false;
        DebugLog.loge("Cancel get API key");
        BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");

        if (listener != null) {
          listener.onRequestError(requestType, -101, "Detect current location failed.");
        }
      }
    }
  };
}
