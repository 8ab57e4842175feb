package com.weather.today.forecast.devapp.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.utility.DebugLog;
import com.weather.today.forecast.devapp.BaseApplication;
import com.weather.today.forecast.devapp.helper.WeatherUtils;

/**
 * Request message to through internet connection based on Volley Framework.
 */
public class VolleyRequest {
  /**
   * sendRequest - Send string url to a server for request
   *
   * @param url url data is server / API
   * @param tag String for Cancel pending request with the same tag
   * before add new one
   * @param cancelPending Clear pending request is same TAG
   * @param callback provide result for caller
   */
  public void sendRequest(String url, String tag, boolean cancelPending, final ResultCallback callback) {
    // The response is decoded before delivery. A null decode result becomes an empty string, so a
    // successful result is never null.
    l stringRequest = new l(0, url, new p.b_2<String>() {
      @Override
      public void a(String response) {
        String string = WeatherUtils.decodeResponse(response);
        DebugLog.logd("response: " + string);

        if (callback != null) {
          callback.onResult(true, string == null ? "" : string);
        }
      }
    }, new p.a_2() {

      @Override
      public void a(u error) {
        if (callback != null) {
          callback.onResult(true, error);
        }
      }
    }) {
      @Override
      protected p<String> a(k response) {
        try {
          // The body is always decoded as UTF-8, whatever the headers say; any exception makes
          // this return null.
          return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
        } catch (Exception e) {
          return null;
        }
      }
    };

    stringRequest.a(new com.a.a.e(5 * 1000, 0, 0.0F));
    stringRequest.a(false);
    // Any exception while queueing is swallowed, so the callback may never run. WeatherLoader and
    // LocationFinder cover that with their own timeouts.
    try {
      if (cancelPending) {
        BaseApplication.getInstance().getRequestQueue().a(tag);
      }

      BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    } catch (Exception e) {

    }
  }

  /**
   * sendWeatherRequest - Send string url to a server for request
   *
   * @param url url data is server / API
   * @param tag String for Cancel pending request with the same tag
   * before add new one
   * @param cancelPending Clear pending request is same TAG
   * @param listener provide weather result for caller
   */
  public void sendWeatherRequest(String url, String tag, boolean cancelPending,
                                 final WeatherListener listener, final RequestType requestType) {
    // Unlike sendRequest, a null decode result is passed to the listener as is.
    l stringRequest = new l(0, url, new p.b_2<String>() {
      @Override
      public void a(String response) {
        String string = WeatherUtils.decodeResponse(response);
        DebugLog.logd("response: " + string);

        if (listener != null) {
          listener.onRequestSuccess(requestType, string, "");
        }
      }
    }, new p.a_2() {

      @Override
      public void a(u error) {
        Log.e("VolleyError", error.toString());
        if (listener != null) {
          // The first matching instanceof wins, and the message is always "Network Error". An
          // error of none of these types produces no callback at all.
          if (error instanceof t) {
            listener.onRequestError(requestType, 408, "Network Error");
          } else if (error instanceof com.a.a.l) {
            listener.onRequestError(requestType, 201, "Network Error");
          } else if (error instanceof com.a.a.a_2) {
            listener.onRequestError(requestType, 401, "Network Error");
          } else if (error instanceof s) {
            listener.onRequestError(requestType, 100, "Network Error");
          } else if (error instanceof j) {
            listener.onRequestError(requestType, 102, "Network Error");
          } else if (error instanceof m) {
            listener.onRequestError(requestType, 103, "Network Error");
          }
        }
      }
    }) {
      @Override
      protected p<String> a(k response) {
        try {
          return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
        } catch (Exception e) {
          return null;
        }
      }
    };

    stringRequest.a(new com.a.a.e(5 * 1000, 0, 0.0F));
    stringRequest.a(false);
    try {
      if (cancelPending) {
        BaseApplication.getInstance().getRequestQueue().a(tag);
      }

      BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    } catch (Exception e) {

    }
  }

  /**
   * sendWeatherRequestWithTag - Send string url to a server for request
   *
   * @param url url data is server / API
   * @param tag String for Cancel pending request with the same tag
   * before add new one
   * @param cancelPending Clear pending request is same TAG
   * @param listener provide weather result for caller
   * @param extraInfo passed back to the listener with the result
   */
  public void sendWeatherRequestWithTag(String url, String tag, boolean cancelPending,
                                        final WeatherListener listener, final RequestType requestType, final String extraInfo) {
    l stringRequest = new l(0, url, new p.b_2<String>() {
      @Override
      public void a(String response) {
        // decodeResponse runs twice, once for the log and once for the listener.
        DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));

        if (listener != null) {
          listener.onRequestSuccess(requestType, WeatherUtils.decodeResponse(response), extraInfo);
        }
      }
    }, new p.a_2() {

      @Override
      public void a(u error) {
        Log.e("VolleyError", error.toString());

        if (listener != null) {
          // Same error-to-code mapping as sendWeatherRequest.
          if (error instanceof t) {
            listener.onRequestError(requestType, 408, "Network Error");
          } else if (error instanceof com.a.a.l) {
            listener.onRequestError(requestType, 201, "Network Error");
          } else if (error instanceof com.a.a.a_2) {
            listener.onRequestError(requestType, 401, "Network Error");
          } else if (error instanceof s) {
            listener.onRequestError(requestType, 100, "Network Error");
          } else if (error instanceof j) {
            listener.onRequestError(requestType, 102, "Network Error");
          } else if (error instanceof m) {
            listener.onRequestError(requestType, 103, "Network Error");
          }
        }
      }
    }) {
      @Override
      protected p<String> a(k response) {
        try {
          return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
        } catch (Exception e) {
          return null;
        }
      }
    };

    stringRequest.a(new com.a.a.e(5 * 1000, 0, 0.0F));
    stringRequest.a(false);
    try {
      if (cancelPending) {
        BaseApplication.getInstance().getRequestQueue().a(tag);
      }

      BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    } catch (Exception e) {

    }
  }

  /**
   * sendRequestWithContext - Send string url to a server for request
   *
   * @param context current context of application
   * @param url url data is server / API
   * @param tag String for Cancel pending request with the same tag
   * before add new one
   * @param cancelPending Clear pending request is same TAG
   * @param callback provide result for caller
   */
  public void sendRequestWithContext(final Context context, String url, String tag, boolean cancelPending, final ResultCallback callback) {
    l stringRequest = new l(0, url, new p.b_2<String>() {

      @Override
      public void a(String response) {
        // The raw body is passed on undecoded. A null or empty body becomes a failure with "Server
        // error".
        if (response != null && !response.isEmpty()) {
          if (callback != null) {
            callback.onResult(true, response);
          }

          return;
        }

        if (callback != null) {
          callback.onResult(false, "Server error");
        }
      }
    }, new p.a_2() {

      @Override
      public void a(u error) {
        if (callback != null) {
          // Failures carry the error's string form as the result.
          callback.onResult(false, String.valueOf(error));
        }
      }
    }) {
      @Override
      protected p<String> a(k response) {
        try {
          return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
        } catch (Exception e) {
          return null;
        }
      }
    };

    // No 5 * 1000 value is set here, unlike the other three senders.
    stringRequest.a(false);
    try {
      if (cancelPending) {
        BaseApplication.getInstance().getRequestQueue().a(tag);
      }

      BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    } catch (Exception e) {

    }
  }
}
