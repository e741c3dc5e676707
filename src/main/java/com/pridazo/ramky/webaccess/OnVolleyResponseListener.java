package com.pridazo.ramky.webaccess;

/**
 * Class        : This interface provide Listener call when volley respond object
 */


public interface OnVolleyResponseListener {

  //Response body with the method name it answers
  public void onResponse(String response, String methodName);
}
