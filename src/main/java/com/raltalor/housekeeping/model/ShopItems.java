/*
 * One laundry line item, filled through setters and passed on as a Parcelable. The parcel writes
 * id, name, price, num and day in that order.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 洗衣下单时的一项物品：ID、名称、单价、件数、洗涤天数
 */
public class ShopItems implements Parcelable {
    private int id;
    private String name;
    private double price;
    private int num;
    private int day;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * A public no-argument constructor is declared beside the protected Parcel one, because
     * declaring any constructor removes Java's implicit default.
     */
    public ShopItems() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeDouble(this.price);
        dest.writeInt(this.num);
        dest.writeInt(this.day);
    }

    protected ShopItems(Parcel in) {
        // Must read exactly what writeToParcel wrote, in the same order: int, string, double, int,
        // int. Any mismatch shifts every later field.
        this.id = in.readInt();
        this.name = in.readString();
        this.price = in.readDouble();
        this.num = in.readInt();
        this.day = in.readInt();
    }

    public static final Parcelable.Creator<ShopItems> CREATOR = new Parcelable.Creator<ShopItems>() {
        @Override
        public ShopItems createFromParcel(Parcel source) {
            return new ShopItems(source);
        }

        @Override
        public ShopItems[] newArray(int size) {
            return new ShopItems[size];
        }
    };
}
