/*
 * Serializable holder of three double amounts; each is stored as given, and none is computed from
 * the others here.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class OrderAmountInfo implements Serializable {
  private static final long serialVersionUID = 6615255598486161333L;
  /**
   * 总金额
   */
  public double totalMoeny;
  /**
   * 应付金额
   */
  public double payMoney;
  /**
   * 优惠金额
   */
  public double promotionMoney;
}
