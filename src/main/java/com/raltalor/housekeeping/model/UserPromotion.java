/*
 * Holds one coupon owned by a user, with its code, the issue, use and expiry times and a status
 * flag, plus the promotion details it redeems. It can be Java-serialized or parceled.
 * writeToParcel and the Parcel constructor, reached through CREATOR, move the fields in one shared
 * sequence.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 用户优惠券
 */
public class UserPromotion implements Serializable, Parcelable {

	private static final long serialVersionUID = -151774001159881104L;

	/**
	 * 优惠券ID
	 */
	public int id;
	/**
	 * 使用期内密码
	 */
	public String sn;
	/**
	 * 优惠券发放时间,单位秒
	 */
	public long sendTime;
	/**
	 * 优惠券使用时间,单位秒
	 */
	public long useTime;
	/**
	 * 过期时间，单位秒
	 */
	public long expireTime;
	/**
	 * 优惠券是否已经失效
	 * 
	 */
	public boolean status;
	/**
	 * 优惠券兑换
	 */
	public PromotionInfo promotion;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.sn);
		dest.writeLong(this.sendTime);
		dest.writeLong(this.useTime);
		dest.writeLong(this.expireTime);
		// The boolean status travels as byte 1 or 0 and is restored as true for any nonzero byte.
		dest.writeByte(status ? (byte) 1 : (byte) 0);
		// PromotionInfo is packed with Java serialization inside the parcel, so it must implement
		// Serializable.
		dest.writeSerializable(this.promotion);
	}

	public UserPromotion() {
	}

	/**
	 * Reads in the same sequence writeToParcel writes; the three long times sit between sn and
	 * status.
	 */
	protected UserPromotion(Parcel in) {
		this.id = in.readInt();
		this.sn = in.readString();
		this.sendTime = in.readLong();
		this.useTime = in.readLong();
		this.expireTime = in.readLong();
		this.status = in.readByte() != 0;
		// The cast matches the writeSerializable call for promotion.
		this.promotion = (PromotionInfo) in.readSerializable();
	}

	public static final Parcelable.Creator<UserPromotion> CREATOR = new Parcelable.Creator<UserPromotion>() {
		public UserPromotion createFromParcel(Parcel source) {
			return new UserPromotion(source);
		}

		public UserPromotion[] newArray(int size) {
			return new UserPromotion[size];
		}
	};
}
