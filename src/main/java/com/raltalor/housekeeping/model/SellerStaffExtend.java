/*
 * Staff statistics that can travel by serialization or as a Parcelable. writeToParcel and the
 * Parcel constructor copy the five counters in the same order.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 服务人员统计信息：接单次数和各等级评价数
 */
public class SellerStaffExtend implements Serializable, Parcelable {
    private static final long serialVersionUID = 4470982635217046683L;
    public int orderCount;
    /**
     * Stored as received rather than summed from the good, neutral and bad counts.
     */
    public int commentTotalCount;
    public int commentGoodCount;
    public int commentNeutralCount;
    public int commentBadCount;

    public SellerStaffExtend() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderCount);
        dest.writeInt(commentTotalCount);
        dest.writeInt(commentGoodCount);
        dest.writeInt(commentNeutralCount);
        dest.writeInt(commentBadCount);
    }

    protected SellerStaffExtend(Parcel in) {
        // The parcel holds five bare ints with no names. Swapping two reads would silently
        // exchange counts, e.g. good and neutral.
        orderCount = in.readInt();
        commentTotalCount = in.readInt();
        commentGoodCount = in.readInt();
        commentNeutralCount = in.readInt();
        commentBadCount = in.readInt();
    }

    public static final Creator<SellerStaffExtend> CREATOR = new Creator<SellerStaffExtend>() {
        @Override
        public SellerStaffExtend createFromParcel(Parcel source) {
            return new SellerStaffExtend(source);
        }

        @Override
        public SellerStaffExtend[] newArray(int size) {
            return new SellerStaffExtend[size];
        }
    };
}
