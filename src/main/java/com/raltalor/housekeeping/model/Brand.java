/*
 * Car brand that can travel by Java serialization or as a Parcelable. The parcel writes id, name,
 * logo and initials, and the Parcel constructor reads them back in that same order.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 车辆品牌
 */
public class Brand implements Serializable, Parcelable {
    private static final long serialVersionUID = -4739312582730571846L;
    public int id;
    public String name;
    public String logo;
    /**
     * 首字母，列表按它分组
     */
    public char initials;

    public Brand() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(logo);
        // Parcel has no single-char writer, so the char is stored as an int and cast back on read,
        // e.g. 'B' travels as 66.
        dest.writeInt(initials);
    }

    protected Brand(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        initials = (char) in.readInt();
    }

    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
