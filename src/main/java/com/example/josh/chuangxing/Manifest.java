/*
 * Declares the app's JPush message permission name as a string constant.
 */
package com.example.josh.chuangxing;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.josh.chuangxing.permission.JPUSH_MESSAGE";
  }
}
