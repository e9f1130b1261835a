/*
 * Holds the custom permission name for JPush messages as a constant.
 */
package com.raltalor.housekeeping;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.raltedex.house.xiuge.permission.JPUSH_MESSAGE";
  }
}
