package com.pridazo.ramky.webaccess;

/**
 * Purpose  : This is a constant
 */


public class ApplicationConstant {

  /**
   * Compile-time constant, so dependent classes must be recompiled after changing it.
   */
  public static final  String TAG="DEBUG";
}
