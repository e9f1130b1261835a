/*
 * Wraps a list of promotions and makes it Parcelable. Only the data list goes into the parcel and
 * comes back out.
 */
package com.raltalor.housekeeping.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalor.housekeeping.model.PromotionInfo;

import java.util.List;

public class RechargeListResult extends BaseResult implements Parcelable {
    public List<PromotionInfo> data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1.
        dest.writeTypedList(this.data);
    }

    public RechargeListResult() {
    }

    protected RechargeListResult(Parcel in) {
        // Each element is rebuilt through PromotionInfo.CREATOR. A list written as null comes back
        // as null, not as an empty list.
        this.data = in.createTypedArrayList(PromotionInfo.CREATOR);
    }

    public static final Parcelable.Creator<RechargeListResult> CREATOR = new Parcelable.Creator<RechargeListResult>() {
        public RechargeListResult createFromParcel(Parcel source) {
            return new RechargeListResult(source);
        }

        public RechargeListResult[] newArray(int size) {
            return new RechargeListResult[size];
        }
    };
}
