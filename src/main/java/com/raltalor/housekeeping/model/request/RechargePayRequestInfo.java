/*
 * Holds a recharge payment request so it can be passed in an Android Parcel. writeToParcel writes
 * the fields in a fixed order, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.raltalor.housekeeping.model.request;

import android.os.Parcel;
import android.os.Parcelable;

public class RechargePayRequestInfo implements Parcelable {
    public int userId;
    public int promotionId;
    public String money;
    public String payment;
    public String inviteMobile;

    public RechargePayRequestInfo()
    {
    }

    public RechargePayRequestInfo(int userId,int promotionId,String money,String payment,String inviteMobile)
    {
        this.userId=userId;
        this.promotionId=promotionId;
        this.money=money;
        this.payment=payment;
        this.inviteMobile=inviteMobile;
    }

    @Override
    public int describeContents() {
        // Zero means no special contents, such as file descriptors, are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeInt(this.promotionId);
        dest.writeString(this.money);
        dest.writeString(this.payment);
        dest.writeString(this.inviteMobile);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected RechargePayRequestInfo(Parcel in) {
        this.userId = in.readInt();
        this.promotionId = in.readInt();
        this.money = in.readString();
        this.payment = in.readString();
        this.inviteMobile = in.readString();
    }

    /**
     * Android uses this to rebuild single objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<RechargePayRequestInfo> CREATOR = new Parcelable.Creator<RechargePayRequestInfo>() {
        public RechargePayRequestInfo createFromParcel(Parcel source) {
            return new RechargePayRequestInfo(source);
        }

        public RechargePayRequestInfo[] newArray(int size) {
            return new RechargePayRequestInfo[size];
        }
    };
}
