/*
 * Holds one goods category and its list of Goods, and can move between Android components either
 * through Java serialization or as a Parcel. A Parcel carries no field names, so writeToParcel and
 * the Parcel constructor must handle the same fields in the same order. CREATOR is what the
 * platform calls to rebuild an instance, and it delegates to that constructor.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class GoodsCate  implements Serializable,Parcelable {

    private static final long serialVersionUID = -151774001159881104L;
    public int id;
    public int pid;
    public String name;
    public String trade;
    public String serviceCode;
    public int sort;
    public int status;
    public String smallimg;
    public String img;
    public String icon;
    public List<Goods> goods;

    public GoodsCate() {
    }

    /**
     * Reads must follow writeToParcel field for field; swapping two reads of the same type would
     * silently put values in the wrong fields.
     */
    protected GoodsCate(Parcel in) {
        id = in.readInt();
        pid = in.readInt();
        name = in.readString();
        trade = in.readString();
        serviceCode = in.readString();
        sort = in.readInt();
        status = in.readInt();
        smallimg = in.readString();
        img = in.readString();
        icon = in.readString();
        // Rebuilds the list through Goods.CREATOR, pairing with writeTypedList at the end of
        // writeToParcel.
        goods = in.createTypedArrayList(Goods.CREATOR);
    }

    public static final Creator<GoodsCate> CREATOR = new Creator<GoodsCate>() {
        @Override
        public GoodsCate createFromParcel(Parcel in) {
            return new GoodsCate(in);
        }

        @Override
        public GoodsCate[] newArray(int size) {
            return new GoodsCate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(pid);
        dest.writeString(name);
        dest.writeString(trade);
        dest.writeString(serviceCode);
        dest.writeInt(sort);
        dest.writeInt(status);
        dest.writeString(smallimg);
        dest.writeString(img);
        dest.writeString(icon);
        dest.writeTypedList(goods);
    }
}
