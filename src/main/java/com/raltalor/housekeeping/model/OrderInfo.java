/*
 * Holds one order as it moves between Android components in a Parcel: its parties, goods, amounts,
 * deadlines, status, images and booleans that say which actions apply. The deadline helpers
 * compare stored epoch-second values with getUTCTimeMillis to give the remaining milliseconds.
 * writeToParcel and the Parcel constructor are a matched pair that handle the same fields in the
 * same order and with the same widths. CREATOR calls that constructor, so any new field must be
 * written and read at the same position in both.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalor.housekeeping.model.result.SellerDistrictInfo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class OrderInfo implements Parcelable {
  public int id;
  public String sn;
  public SellerInfo seller;
  public Goods goods;
  public UserInfo user;
  public long appointTime;
  public long serviceEndTime;
  public OrderPromotionInfo promotion;
  public String userName;
  public String mobile;
  public String address;
  public PointInfo mapPoint;
  public double payFee;
  public double discountFee;
  public double totalFee;
  public String buyRemark;
  public boolean isRate;
  public int payStatus;
  public long createTime;
  public SellerStaffInfo staff;
  public int goodsDuration;
  /**
   * 支付的截止时间，单位：s
   */
  public int payEndTime;
  /**
   * 确认完成的截止时间
   */
  public int confirmEndTime;
  /**
   * 服务人员接单截止时间，单位：s
   */
  public long sellerConfirmEndTime;
  /**
   * 支付时间
   */
  public long payTime;
  public int status;
  public String orderStatusStr;
  public JzCleaning JzCleaning;
  /**
   * 服务前图片
   */
  public List<String> beginImg;
  /**
   * 服务后图片
   */
  public List<String> endImg;
  public String serviceScope;
  public SellerDistrictInfo district;
  public Car car;
  public OrderRate orderRate;
  //  是否可以删除
  public boolean isCanDelete;
  //  是否可以评分
  public boolean isCanRate;
  //  是否可以投诉
  public boolean isCanComplain;
  //  是否可以取消
  public boolean isCanCancel;
  //  是否可以退款
  public boolean isCanRefund;
  //  是否可以去支付
  public boolean isCanPay;
  //  是否可以联系服务人员
  public boolean isCanContact;
  //  是否可以确认
  public boolean isCanConfirm;
  //  状态流程图
  public String statusFlowImage;
  //  轨迹信息
  public String pathUrl;
  //  扩展服务
  public List<OrderServiceExpandInfo> orderServiceExpand;

  public String extras;

  public OrderInfo() {
  }

  /**
   * 获取UTC时间，适配不同时区
   */
  public static long getUTCTimeMillis() {
    Calendar cal = Calendar.getInstance();
    // Epoch milliseconds are the same in every time zone, as are the epoch-second deadlines they
    // are compared with, so no zone or daylight offset is taken off.
    return cal.getTime().getTime();
  }

  /**
   * Remaining pay time in ms: payEndTime in seconds times 1000, minus getUTCTimeMillis(). For
   * payEndTime 1000 and a current value of 400,000, it returns 600,000. The result is negative
   * once the deadline has passed.
   */
  public int getEndPay() {
    return payEndTime * 1000 - (int) (getUTCTimeMillis());
  }

  /**
   * Works like getEndPay, but in long: sellerConfirmEndTime times 1000 is computed as a long, the
   * current millis are subtracted exactly in BigDecimal, and longValue returns the result. For
   * sellerConfirmEndTime 1000 and a current value of 400,000, it returns 600,000; the result is
   * negative after the deadline.
   */
  public long getEndSellerConfirm() {
    BigDecimal confirmEndMillis = new BigDecimal(sellerConfirmEndTime * 1000);
    return confirmEndMillis.subtract(new BigDecimal(getUTCTimeMillis())).longValue();
  }

  /**
   * The difference is cast to int before dividing, so integer division drops the remainder:
   * payEndTime 1000 and createTime 90 give 910 / 60 = 15.
   */
  public int getPayEndTime() {
    return (int) (payEndTime - createTime) / 60;
  }

  /**
   * Same minute count from payTime to sellerConfirmEndTime: 4000 and 3000 give 1000 / 60 = 16,
   * with the remainder dropped.
   */
  public int getSellerConfirmEndTime() {
    return (int) (sellerConfirmEndTime - payTime) / 60;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.sn);
    // writeParcelable also records the class name, which is why each matching read passes a class
    // loader; a null field is written and read back as null.
    dest.writeParcelable(this.seller, 0);
    dest.writeParcelable(this.goods, 0);
    dest.writeSerializable(this.user);
    dest.writeLong(this.appointTime);
    dest.writeLong(this.serviceEndTime);
    dest.writeParcelable(this.promotion, 0);
    dest.writeString(this.userName);
    dest.writeString(this.mobile);
    dest.writeString(this.address);
    dest.writeParcelable(this.mapPoint, 0);
    dest.writeDouble(this.payFee);
    dest.writeDouble(this.discountFee);
    dest.writeDouble(this.totalFee);
    dest.writeString(this.buyRemark);
    // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any non-zero byte
    // as true.
    dest.writeByte(isRate ? (byte) 1 : (byte) 0);
    dest.writeInt(this.payStatus);
    dest.writeLong(this.createTime);
    dest.writeParcelable(this.staff, 0);
    dest.writeInt(this.goodsDuration);
    // payEndTime and confirmEndTime go as ints, while sellerConfirmEndTime and payTime go as
    // longs; reading any of them with a different width shifts every later field.
    dest.writeInt(this.payEndTime);
    dest.writeInt(this.confirmEndTime);
    dest.writeLong(this.sellerConfirmEndTime);
    dest.writeLong(this.payTime);
    dest.writeInt(this.status);
    dest.writeString(this.orderStatusStr);
    dest.writeParcelable(this.JzCleaning, 0);
    dest.writeStringList(this.beginImg);
    dest.writeStringList(this.endImg);
    dest.writeString(this.serviceScope);
    dest.writeParcelable(this.district, 0);
    dest.writeParcelable(this.car, 0);
    dest.writeParcelable(this.orderRate, 0);
    dest.writeByte(isCanDelete ? (byte) 1 : (byte) 0);
    dest.writeByte(isCanRate ? (byte) 1 : (byte) 0);
    dest.writeByte(isCanComplain ? (byte) 1 : (byte) 0);
    dest.writeByte(isCanCancel ? (byte) 1 : (byte) 0);
    dest.writeByte(isCanRefund ? (byte) 1 : (byte) 0);
    dest.writeByte(isCanPay ? (byte) 1 : (byte) 0);
    dest.writeByte(isCanContact ? (byte) 1 : (byte) 0);
    dest.writeByte(isCanConfirm ? (byte) 1 : (byte) 0);
    dest.writeString(this.statusFlowImage);
    dest.writeString(this.pathUrl);
    // Stores the list size and then each element; createTypedArrayList in the constructor rebuilds
    // the list through OrderServiceExpandInfo.CREATOR.
    dest.writeTypedList(orderServiceExpand);
    dest.writeString(this.extras);
  }

  /**
   * Must read in exactly the order writeToParcel writes; one skipped or reordered read shifts
   * every later field and can throw or give wrong values.
   */
  protected OrderInfo(Parcel in) {
    this.id = in.readInt();
    this.sn = in.readString();
    this.seller = in.readParcelable(SellerInfo.class.getClassLoader());
    this.goods = in.readParcelable(Goods.class.getClassLoader());
    // The cast is needed because readSerializable returns Serializable; this read pairs with
    // writeSerializable.
    this.user = (UserInfo) in.readSerializable();
    this.appointTime = in.readLong();
    this.serviceEndTime = in.readLong();
    this.promotion = in.readParcelable(OrderPromotionInfo.class.getClassLoader());
    this.userName = in.readString();
    this.mobile = in.readString();
    this.address = in.readString();
    this.mapPoint = in.readParcelable(PointInfo.class.getClassLoader());
    this.payFee = in.readDouble();
    this.discountFee = in.readDouble();
    this.totalFee = in.readDouble();
    this.buyRemark = in.readString();
    this.isRate = in.readByte() != 0;
    this.payStatus = in.readInt();
    this.createTime = in.readLong();
    this.staff = in.readParcelable(SellerStaffInfo.class.getClassLoader());
    this.goodsDuration = in.readInt();
    this.payEndTime = in.readInt();
    this.confirmEndTime = in.readInt();
    this.sellerConfirmEndTime = in.readLong();
    this.payTime = in.readLong();
    this.status = in.readInt();
    this.orderStatusStr = in.readString();
    this.JzCleaning = in.readParcelable(JzCleaning.class.getClassLoader());
    // Pairs with writeStringList; a list written as null comes back as null.
    this.beginImg = in.createStringArrayList();
    this.endImg = in.createStringArrayList();
    this.serviceScope = in.readString();
    this.district = in.readParcelable(SellerDistrictInfo.class.getClassLoader());
    this.car = in.readParcelable(Car.class.getClassLoader());
    this.orderRate = in.readParcelable(OrderRate.class.getClassLoader());
    this.isCanDelete = in.readByte() != 0;
    this.isCanRate = in.readByte() != 0;
    this.isCanComplain = in.readByte() != 0;
    this.isCanCancel = in.readByte() != 0;
    this.isCanRefund = in.readByte() != 0;
    this.isCanPay = in.readByte() != 0;
    this.isCanContact = in.readByte() != 0;
    this.isCanConfirm = in.readByte() != 0;
    this.statusFlowImage = in.readString();
    this.pathUrl = in.readString();
    this.orderServiceExpand = in.createTypedArrayList(OrderServiceExpandInfo.CREATOR);
    this.extras = in.readString();
  }

  /**
   * Used by the platform to unparcel an OrderInfo, for example through readParcelable; newArray
   * returns an array of nulls of the requested size.
   */
  public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
    @Override
    public OrderInfo createFromParcel(Parcel source) {
      return new OrderInfo(source);
    }

    @Override
    public OrderInfo[] newArray(int size) {
      return new OrderInfo[size];
    }
  };
}
