/*
 * Holds the method tags passed to VolleyConnection and matched again in each onResponse.
 */
package com.pridazo.ramky;

public class Constants {
    public static final String FEED_BACK = "feedback";
    public static final String LOGIN = "login";
    public static final String SIGN_UP = "register";
}
