/*
 * Marker type with no fields. Serialization and the parcel carry no data, so a rebuilt copy is
 * just a fresh empty object.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 收藏记录：商品、商家或服务人员带有它时表示已被当前用户收藏
 */
public class Collect implements Serializable, Parcelable {
    private static final long serialVersionUID = 1536082497612045771L;

    public Collect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor, which reads nothing. Any new field has to
     * be added to both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected Collect(Parcel in) {
    }

    public static final Creator<Collect> CREATOR = new Creator<Collect>() {
        @Override
        public Collect createFromParcel(Parcel source) {
            return new Collect(source);
        }

        @Override
        public Collect[] newArray(int size) {
            return new Collect[size];
        }
    };
}
