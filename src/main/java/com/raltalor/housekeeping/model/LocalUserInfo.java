/*
 * Serializable wrapper holding a single UserInfo in the field user.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class LocalUserInfo implements Serializable {
  private static final long serialVersionUID = -265675397331169374L;
  public UserInfo user;
}
