/*
 * Promotion applied to an order, carried by Java serialization or as a Parcel, with id,
 * promotionName and discountFee written and read in that order.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OrderPromotionInfo implements Serializable,Parcelable {
  private static final long serialVersionUID = -1046166037103285897L;
  public int id;
  public String promotionName;
  public double discountFee;

  public OrderPromotionInfo() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.promotionName);
    dest.writeDouble(this.discountFee);
  }

  /**
   * Reads an int, a string and a double in writeToParcel's order; any mismatch would misread the
   * values that follow.
   */
  protected OrderPromotionInfo(Parcel in) {
    this.id = in.readInt();
    this.promotionName = in.readString();
    this.discountFee = in.readDouble();
  }

  public static final Creator<OrderPromotionInfo> CREATOR = new Creator<OrderPromotionInfo>() {
    @Override
    public OrderPromotionInfo createFromParcel(Parcel source) {
      return new OrderPromotionInfo(source);
    }

    @Override
    public OrderPromotionInfo[] newArray(int size) {
      return new OrderPromotionInfo[size];
    }
  };
}
