/*
 * Collects what an order check needs about one goods item, either copied from a Goods by the
 * constructor or set field by field. getSellerName falls back to the staff's seller name when no
 * seller name was copied.
 */
package com.raltalor.housekeeping.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class OrderCheckInfo implements Serializable {

  private static final long serialVersionUID = 1L;
  public int goodsId;

  public String goodName;

  public String goodDetail;

  public String goodImage;

  public String price;

  protected String sellerName;

  public int sellerId;

  public int duration;

  public String serviceTime;

  public String tel;

  public PointInfo serviceAddress;

  public SellerStaffInfo staffInfo;

  List<Long> ids;

  public OrderCheckInfo() {
  }

  public OrderCheckInfo(Goods good) {
    this.goodsId = good.id;
    this.goodName = good.name;
    this.goodDetail = good.brief;
    this.goodImage = good.image;
    this.price = good.price;
    // Both links are checked, so a Goods with no staff or no seller leaves sellerName null instead
    // of throwing.
    if (good.staff != null && good.staff.seller != null) {
      this.sellerName = good.staff.seller.name;
    }
    this.sellerId = good.sellerId;
  }

  public String getSellerName() {
    if (!TextUtils.isEmpty(sellerName)) {
      return sellerName;
    } else {
      // The fallback is cached in sellerName, so once a non-empty name is stored, later changes to
      // staffInfo are not seen. If staffInfo or its seller is missing, sellerName is returned as
      // it is, whether null or empty.
      if (this.staffInfo != null && this.staffInfo.seller != null) {
        sellerName = this.staffInfo.seller.name;
      }
      return sellerName;
    }
  }
}
