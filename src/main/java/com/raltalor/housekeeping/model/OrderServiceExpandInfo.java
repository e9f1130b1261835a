/*
 * Links an order to one expanded service, holding amount, price and status as ints along with the
 * ServiceExpand it refers to. OrderInfo carries a list of these and rebuilds that list through
 * this CREATOR.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderServiceExpandInfo implements Parcelable {
  public int id;
  public int amount;
  public int price;
  public int status;
  public int orderId;
  public int serviceExpandId;
  public ServiceExpand expandGoods;

  public OrderServiceExpandInfo() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeInt(this.amount);
    dest.writeInt(this.price);
    dest.writeInt(this.status);
    dest.writeInt(this.orderId);
    dest.writeInt(this.serviceExpandId);
    // Written last as a nested Parcelable, so it may be null; the constructor reads it last with
    // ServiceExpand's class loader.
    dest.writeParcelable(this.expandGoods, 0);
  }

  /**
   * Reads the six ints back in the order id, amount, price, status, orderId, serviceExpandId,
   * matching writeToParcel.
   */
  protected OrderServiceExpandInfo(Parcel in) {
    this.id = in.readInt();
    this.amount = in.readInt();
    this.price = in.readInt();
    this.status = in.readInt();
    this.orderId = in.readInt();
    this.serviceExpandId = in.readInt();
    this.expandGoods = in.readParcelable(ServiceExpand.class.getClassLoader());
  }

  public static final Creator<OrderServiceExpandInfo> CREATOR = new Creator<OrderServiceExpandInfo>() {
    @Override
    public OrderServiceExpandInfo createFromParcel(Parcel source) {
      return new OrderServiceExpandInfo(source);
    }

    @Override
    public OrderServiceExpandInfo[] newArray(int size) {
      return new OrderServiceExpandInfo[size];
    }
  };
}
