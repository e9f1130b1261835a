/*
 * A user's car that can travel by serialization or as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, with the brand nested as its own Parcelable.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 用户的车辆
 */
public class Car implements Serializable, Parcelable {
    private static final long serialVersionUID = 2260418457963718850L;
    public int id;
    /**
     * 车辆图片
     */
    public String image;
    /**
     * 车牌号
     */
    public String plateNumber;
    /**
     * 车主称呼
     */
    public String appellation;
    /**
     * 车身颜色
     */
    public String carColor;
    /**
     * 品牌ID（提交用）与品牌
     */
    public int brandId;
    public Brand brand;
    /**
     * 1 为默认车辆
     */
    public int status;

    public Car() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(image);
        dest.writeString(plateNumber);
        dest.writeString(appellation);
        dest.writeString(carColor);
        dest.writeInt(brandId);
        // writeParcelable records the class name before the fields, so a null brand is allowed and
        // reads back as null.
        dest.writeParcelable(brand, 0);
        dest.writeInt(status);
    }

    protected Car(Parcel in) {
        id = in.readInt();
        image = in.readString();
        plateNumber = in.readString();
        appellation = in.readString();
        carColor = in.readString();
        brandId = in.readInt();
        // Brand's class loader is passed so readParcelable can resolve the class named in the
        // parcel.
        brand = in.readParcelable(Brand.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel source) {
            return new Car(source);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
