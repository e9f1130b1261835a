package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class PayLog implements Serializable {
  private static final long serialVersionUID = -3914624862053116967L;
  public int id;
  public double money;
  public String sn;
  public String paymentType;
  /**
   * Serialized with the log, so WeixinPayRequest must be Serializable, or writing fails whenever
   * it is set.
   */
  public WeixinPayRequest payRequest;
}
