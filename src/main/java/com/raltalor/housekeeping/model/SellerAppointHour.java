/*
 * Serializable time slot with start and end hour strings, int time and endTime values, an
 * appointStatus code and isOk, which starts false.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class SellerAppointHour implements Serializable {
  private static final long serialVersionUID = 8114529873373495685L;
  public String hour ;
  public String endHour ;
  public int appointStatus ;
  public boolean  isOk = false;
  public int time;
  public int endTime;



}
