package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 订单投诉
 */
public class OrderComplain implements Serializable {
  /**
   * user and staff serialize with the complaint, so both classes must be Serializable.
   */
  private static final long serialVersionUID = -2932463823271927237L;
  public int id;
  public String sn;
  public UserInfo user;
  public SellerStaffInfo staff;
  public String disposeResult;
  public String url;
  public long createTime;
  public long disposeTime;
}
