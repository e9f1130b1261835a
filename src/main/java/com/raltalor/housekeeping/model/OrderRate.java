/*
 * An order review with its reviewer, grade, text, images, times and seller reply. writeToParcel
 * and the Parcel constructor move these seven fields in one fixed order.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 订单评价
 */
public class OrderRate implements Serializable, Parcelable {
    private static final long serialVersionUID = -2165367716508040219L;
    /**
     * 评价人
     */
    public UserInfo user;
    /**
     * 评价等级：good、neutral、bad（见 InterFace.EVALUATE_STATE）
     */
    public String result;
    public String content;
    /**
     * Written with writeStringList and read back with createStringArrayList, so a null list stays
     * null after a round trip.
     */
    public List<String> images;
    /**
     * 评价时间（秒）
     */
    public long createTime;
    /**
     * 商家回复及回复时间（秒）
     */
    public String reply;
    public long replyTime;

    public OrderRate() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // user 走 Java 序列化，读取时强转回 UserInfo
        dest.writeSerializable(user);
        dest.writeString(result);
        dest.writeString(content);
        dest.writeStringList(images);
        dest.writeLong(createTime);
        dest.writeString(reply);
        dest.writeLong(replyTime);
    }

    protected OrderRate(Parcel in) {
        // Reads must follow the write order exactly: the serialized user, then result, content,
        // images, createTime, reply and replyTime. Reordering either side shifts every later
        // field.
        user = (UserInfo) in.readSerializable();
        result = in.readString();
        content = in.readString();
        images = in.createStringArrayList();
        createTime = in.readLong();
        reply = in.readString();
        replyTime = in.readLong();
    }

    public static final Creator<OrderRate> CREATOR = new Creator<OrderRate>() {
        @Override
        public OrderRate createFromParcel(Parcel source) {
            return new OrderRate(source);
        }

        @Override
        public OrderRate[] newArray(int size) {
            return new OrderRate[size];
        }
    };
}
