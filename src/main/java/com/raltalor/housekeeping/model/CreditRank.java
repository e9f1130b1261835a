/*
 * Credit level record with an id, a level, an icon and the score range minScore to maxScore. It
 * can travel either by Java serialization or as an Android Parcelable.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 信用等级对象
 */
public class CreditRank implements Serializable, Parcelable {
    /**
     * id
     */
    public int id;

    /**
     * 等级
     */
    public int leval;

    /**
     * 图标
     */
    public String icon;

    /**
     * 最小分数
     */
    public int minScore;

    /**
     * 最大分数
     */
    public int maxScore;

    private static final long serialVersionUID = 8114529873373495685L;

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<CreditRank> CREATOR = new Creator<CreditRank>() {
        @Override
        public CreditRank createFromParcel(Parcel in) {
            return new CreditRank(in);
        }

        @Override
        public CreditRank[] newArray(int size) {
            return new CreditRank[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(leval);
        dest.writeString(icon);
        dest.writeInt(minScore);
        dest.writeInt(maxScore);
    }

    public CreditRank() {
    }

    protected CreditRank(Parcel in) {
        id = in.readInt();
        leval = in.readInt();
        icon = in.readString();
        minScore = in.readInt();
        maxScore = in.readInt();
    }
}
