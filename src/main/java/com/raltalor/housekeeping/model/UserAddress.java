/*
 * Holds one service address with its ID, text, map point and default flag. It is flattened into a
 * parcel in a fixed order and rebuilt from it by the protected constructor.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户的服务地址。
 * 只实现 Parcelable（界面间用 putExtra/getParcelableExtra 传递，同时 Serializable 会让 putExtra 有歧义）。
 */
public class UserAddress implements Parcelable {
    /**
     * 地址ID
     */
    public int id;
    public String address;
    /**
     * 经纬度
     */
    public PointInfo mapPoint;
    /**
     * 是否默认地址
     */
    public boolean isDefault;

    public UserAddress() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(address);
        dest.writeParcelable(mapPoint, 0);
        // The flag travels as one byte, 1 or 0, and reads back as true for any non-zero value.
        dest.writeByte(isDefault ? (byte) 1 : (byte) 0);
    }

    protected UserAddress(Parcel in) {
        id = in.readInt();
        address = in.readString();
        // PointInfo's class loader lets readParcelable rebuild the nested point. A null mapPoint
        // reads back as null.
        mapPoint = in.readParcelable(PointInfo.class.getClassLoader());
        isDefault = in.readByte() != 0;
    }

    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel source) {
            return new UserAddress(source);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };
}
