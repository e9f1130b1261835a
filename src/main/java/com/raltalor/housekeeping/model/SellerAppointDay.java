/*
 * Serializable day entry: a day string, the boolean isDusy and that day's list of
 * SellerAppointHour slots.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;
import java.util.List;

public class SellerAppointDay implements Serializable {
  private static final long serialVersionUID = 8114529873373495685L;
  public String day ;
  public boolean isDusy;
  public List<SellerAppointHour> hours ;
}
