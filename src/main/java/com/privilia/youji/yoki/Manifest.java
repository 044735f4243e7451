/*
 * Declares the app's custom push-message permission name as a constant.
 */
package com.privilia.youji.yoki;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.privilia.youji.yoki.permission.JPUSH_MESSAGE";
  }
}
