/*
 * Serializable holder of one flag, hasNewMessage, which is false until set.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class MessageStatusInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  public boolean hasNewMessage;
}
