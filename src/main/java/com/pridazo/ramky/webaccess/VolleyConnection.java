/*
 * Posts a form to the web service through Volley and passes the reply body, or an empty string on
 * failure, back to the listener with the method's name. The method name picks both the URL path
 * and the parameter names that the caller's values are matched to by position. One request queue
 * is shared by every instance and created on the first execute.
 */
package com.pridazo.ramky.webaccess;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pridazo.ramky.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Class        : Posts one method of the web service through Volley and hands the reply body to
 *                the listener. A failed request answers an empty body.
 */
public class VolleyConnection {

  /**
   * Static, so every connection shares one queue; it is built from the application context so it
   * does not keep an activity alive.
   */
  private static RequestQueue requestQueue;
  private final Context context;
  /**
   * Receives both successful bodies and failures.
   */
  private final OnVolleyResponseListener listener;

  public VolleyConnection(Context context, OnVolleyResponseListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * The values come in the order the screens send them and are posted under these names.
   */
  private static String[] parameterNames(String methodName) {
    // The match ignores case. Every other method name, feedback included, falls through to the
    // nine form names.
    if (methodName.equalsIgnoreCase(Constants.LOGIN)) {
      return new String[]{"mobile", "password"};
    } else if (methodName.equalsIgnoreCase(Constants.SIGN_UP)) {
      return new String[]{"name", "password", "mobile"};
    }
    return new String[]{"name", "mobile", "email", "things", "age", "sex", "occupation", "yes_no", "if_yes"};
  }

  public void execute(final String methodName, String... values) {
    final Map<String, String> params = new HashMap<>();
    String[] names = parameterNames(methodName);
    // Stopping at the shorter array drops extra values and leaves unmatched names out. For
    // example, login called with three values posts only mobile and password.
    for (int i = 0; i < names.length && i < values.length; i++) {
      params.put(names[i], values[i]);
    }
    // The method name is added to the base URL as the last path segment, so the server sees it as
    // the request path.
    StringRequest request = new StringRequest(Request.Method.POST, ApplicationConstant.BASE_URL + methodName,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // Passing the method name lets one listener tell the replies of different calls apart.
            listener.onResponse(response, methodName);
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Log.e(ApplicationConstant.TAG, methodName + " failed", error);
            // Any Volley error, including an unreachable server, reaches the listener as an empty
            // body, so listeners must treat "" as a failure.
            listener.onResponse("", methodName);
          }
        }) {
      @Override
      protected Map<String, String> getParams() {
        return params;
      }
    };
    // Caching is off so each post reaches the server instead of an earlier stored reply.
    request.setShouldCache(false);
    // Only the first execute creates the queue; later calls reuse it.
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }
    requestQueue.add(request);
  }
}
