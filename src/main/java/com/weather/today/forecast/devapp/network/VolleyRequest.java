package com.weather.today.forecast.devapp.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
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
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        String json = WeatherUtils.decodeResponse(response);
        DebugLog.logd("response: " + json);

        if (callback != null) {
          callback.onResult(true, json == null ? "" : json);
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        if (callback != null) {
          callback.onResult(false, error);
        }
      }
    }) {
      @Override
      protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
          // The body is always decoded as UTF-8, whatever the headers say; any exception makes
          // this return null.
          return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
          return null;
        }
      }
    };

    stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0, 0.0F));
    stringRequest.setShouldCache(false);
    // Any exception while queueing is swallowed, so the callback may never run. WeatherLoader and
    // LocationFinder cover that with their own timeouts.
    try {
      if (cancelPending) {
        BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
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
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        String json = WeatherUtils.decodeResponse(response);
        DebugLog.logd("response: " + json);

        if (listener != null) {
          listener.onRequestSuccess(requestType, json, "");
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("VolleyError", error.toString());
        if (listener != null) {
          // The first matching instanceof wins, and the message is always "Network Error". An
          // error of none of these types produces no callback at all.
          if (error instanceof TimeoutError) {
            listener.onRequestError(requestType, 408, "Network Error");
          } else if (error instanceof com.android.volley.NoConnectionError) {
            listener.onRequestError(requestType, 201, "Network Error");
          } else if (error instanceof com.android.volley.AuthFailureError) {
            listener.onRequestError(requestType, 401, "Network Error");
          } else if (error instanceof ServerError) {
            listener.onRequestError(requestType, 100, "Network Error");
          } else if (error instanceof NetworkError) {
            listener.onRequestError(requestType, 102, "Network Error");
          } else if (error instanceof ParseError) {
            listener.onRequestError(requestType, 103, "Network Error");
          }
        }
      }
    }) {
      @Override
      protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
          return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
          return null;
        }
      }
    };

    stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0, 0.0F));
    stringRequest.setShouldCache(false);
    try {
      if (cancelPending) {
        BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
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
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // decodeResponse runs twice, once for the log and once for the listener.
        DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));

        if (listener != null) {
          listener.onRequestSuccess(requestType, WeatherUtils.decodeResponse(response), extraInfo);
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("VolleyError", error.toString());

        if (listener != null) {
          // Same error-to-code mapping as sendWeatherRequest.
          if (error instanceof TimeoutError) {
            listener.onRequestError(requestType, 408, "Network Error");
          } else if (error instanceof com.android.volley.NoConnectionError) {
            listener.onRequestError(requestType, 201, "Network Error");
          } else if (error instanceof com.android.volley.AuthFailureError) {
            listener.onRequestError(requestType, 401, "Network Error");
          } else if (error instanceof ServerError) {
            listener.onRequestError(requestType, 100, "Network Error");
          } else if (error instanceof NetworkError) {
            listener.onRequestError(requestType, 102, "Network Error");
          } else if (error instanceof ParseError) {
            listener.onRequestError(requestType, 103, "Network Error");
          }
        }
      }
    }) {
      @Override
      protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
          return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
          return null;
        }
      }
    };

    stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0, 0.0F));
    stringRequest.setShouldCache(false);
    try {
      if (cancelPending) {
        BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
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
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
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
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        if (callback != null) {
          // Failures carry the error's string form as the result.
          callback.onResult(false, String.valueOf(error));
        }
      }
    }) {
      @Override
      protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
          return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
          return null;
        }
      }
    };

    // No 5 * 1000 value is set here, unlike the other three senders.
    stringRequest.setShouldCache(false);
    try {
      if (cancelPending) {
        BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
      }

      BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    } catch (Exception e) {

    }
  }
}
