/*
 * Holds three public static final string constants in a class with no behavior.
 */
package com.cyrero.music5.util;

public class SDKUtil {
  public static final  String KEY  = "YOUR_API_KEY" ;
	  public static final String SECRET = "YOUR_API_SECRET";
    public static final String THIRD_PARTY_TOKEN = "";
}
