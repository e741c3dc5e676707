package com.pridazo.ramky.webaccess;

/**
 * Class        : This interface provide Listener call when volley respond object
 */


public interface OnVolleyResponseListener {

  //Response object with error message
  public void onResponse(String response, String error);
}
