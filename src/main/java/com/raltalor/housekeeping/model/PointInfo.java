/*
 * Holds a coordinate pair plus its two address texts. toString turns the pair into the request
 * value, and the parcel methods copy all four fields in the same order.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图上的点：x 为纬度，y 为经度。
 * 只实现 Parcelable（不能同时 Serializable，否则 Intent.putExtra(String, PointInfo) 有歧义）。
 */
public class PointInfo implements Parcelable {
    public double x;
    public double y;
    /**
     * 地址
     */
    public String address;
    /**
     * 详细地址（地点名称）
     */
    public String detailAddress;

    public PointInfo() {
    }

    public PointInfo(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 接口参数格式 "纬度,经度"；没有坐标时为空字符串
     */
    @Override
    public String toString() {
        // The pair (0, 0) stands for "no position", so a default-constructed point gives an empty
        // string. A real point such as (31.2, 121.5) gives "31.2,121.5".
        if (x == 0 && y == 0) {
            return "";
        }
        return x + "," + y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeString(address);
        dest.writeString(detailAddress);
    }

    /**
     * Reads in write order: x, y, address, detailAddress. A null address string is written and
     * read back as null.
     */
    protected PointInfo(Parcel in) {
        x = in.readDouble();
        y = in.readDouble();
        address = in.readString();
        detailAddress = in.readString();
    }

    public static final Creator<PointInfo> CREATOR = new Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel source) {
            return new PointInfo(source);
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };
}
