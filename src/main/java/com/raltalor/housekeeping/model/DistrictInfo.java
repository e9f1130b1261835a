/*
 * Named district with a list of SellerStaffInfo.LatLng points, passed between Android components
 * as a Parcelable.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DistrictInfo implements Parcelable {
    public String name;
    public List<SellerStaffInfo.LatLng> mapPos;

    /**
     * Starts with an empty name and an empty mutable list, so callers can add points without null
     * checks.
     */
    public DistrictInfo() {
        super();
        this.name = "";
        this.mapPos = new ArrayList<SellerStaffInfo.LatLng>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.mapPos);
    }

    protected DistrictInfo(Parcel in) {
        this.name = in.readString();
        this.mapPos = in.createTypedArrayList(SellerStaffInfo.LatLng.CREATOR);
    }

    public static final Parcelable.Creator<DistrictInfo> CREATOR = new Parcelable.Creator<DistrictInfo>() {
        @Override
        public DistrictInfo createFromParcel(Parcel source) {
            return new DistrictInfo(source);
        }

        @Override
        public DistrictInfo[] newArray(int size) {
            return new DistrictInfo[size];
        }
    };
}
