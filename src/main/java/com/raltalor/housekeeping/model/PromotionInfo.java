/*
 * Promotion record usable through Java serialization or as a Parcel; money is kept as a string and
 * converted only when getMoney is called.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PromotionInfo implements Serializable, Parcelable {


  private static final long serialVersionUID = -1858236595989578787L;
  public String name;
  public String money;
  public String type;
  public String coditionType;
  public long endTime;
  public int id;
  public String brief;
  public String conditionLimit;
  public int conditionCount;

  /**
   * Parses money on each call, so "12.5" gives 12.5; a null money throws NullPointerException, and
   * text that is not a number throws NumberFormatException, with no default returned.
   */
  public double getMoney() {
    return Double.parseDouble(money);
  }

  public PromotionInfo() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // id is written first even though it is declared after endTime; the Parcel constructor also
    // reads id first, and the two orders must stay the same.
    dest.writeInt(this.id);
    dest.writeString(this.name);
    dest.writeString(this.money);
    dest.writeString(this.type);
    dest.writeString(this.coditionType);
    dest.writeLong(this.endTime);
    dest.writeString(this.brief);
    dest.writeString(this.conditionLimit);
    dest.writeInt(this.conditionCount);
  }

  protected PromotionInfo(Parcel in) {
    this.id = in.readInt();
    this.name = in.readString();
    this.money = in.readString();
    this.type = in.readString();
    this.coditionType = in.readString();
    this.endTime = in.readLong();
    this.brief = in.readString();
    this.conditionLimit = in.readString();
    this.conditionCount = in.readInt();
  }

  public static final Creator<PromotionInfo> CREATOR = new Creator<PromotionInfo>() {
    @Override
    public PromotionInfo createFromParcel(Parcel source) {
      return new PromotionInfo(source);
    }

    @Override
    public PromotionInfo[] newArray(int size) {
      return new PromotionInfo[size];
    }
  };
}
