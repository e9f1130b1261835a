/*
 * Describes one district, with id, row, name, address and map-point text, and supports both Parcel
 * and Java serialization. writeToParcel and the protected Parcel constructor, reached through
 * CREATOR, must handle the same five strings in the same order.
 */
package com.raltalor.housekeeping.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SellerDistrictInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 4381027763901846253L;
    public String id;
    public String row;
    public String name;
    public String address;
    public String mapPointStr;

    public SellerDistrictInfo()
    {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, row, name, address, mapPointStr. Null strings are written as null
        // and read back as null.
        dest.writeString(this.id);
        dest.writeString(this.row);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.mapPointStr);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Changing either side alone would
     * shift the values into the wrong fields.
     */
    protected SellerDistrictInfo(Parcel in) {
        this.id = in.readString();
        this.row = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.mapPointStr = in.readString();
    }

    /**
     * Android uses this to rebuild single objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SellerDistrictInfo> CREATOR = new Parcelable.Creator<SellerDistrictInfo>() {
        public SellerDistrictInfo createFromParcel(Parcel source) {
            return new SellerDistrictInfo(source);
        }

        public SellerDistrictInfo[] newArray(int size) {
            return new SellerDistrictInfo[size];
        }
    };
}
