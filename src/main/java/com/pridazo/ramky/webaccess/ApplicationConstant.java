package com.pridazo.ramky.webaccess;

/**
 * Purpose  : This is a constant
 */


public class ApplicationConstant {

  /**
   * Compile-time constant, so dependent classes must be recompiled after changing it.
   */
  public static final  String TAG="DEBUG";

  /**
   * The web service: each method is posted to this address followed by its name. It points at
   * the stand-in from stubs/ on this machine.
   */
  public static final String BASE_URL="http://127.0.0.1:8765/";
}
