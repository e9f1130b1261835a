/*
 * Carries a staff member's profile, together with the owning seller, goods and district lists, so
 * it can be passed between Android components as a Parcel. writeToParcel and the Parcel
 * constructor walk the fields in the same fixed sequence, and CREATOR ties that constructor to
 * Android's unparceling. The nested SellerInfo, SellerStaffExtend and Collect objects are written
 * as Parcelables, and goods and district are written as typed lists, so each of those classes must
 * be Parcelable. The nested LatLng class packs a coordinate pair the same way.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 达人基本信息
 */
public class SellerStaffInfo implements Parcelable {

	public int id;
	public String name;
	public String avatar;
	public String jobNumber;
	/**
	 * Written as a nested Parcelable, so the whole SellerInfo travels inside this parcel.
	 */
	public SellerInfo seller;
	public String mobile;
	public List<String> photos;
	public String brief;
	public int sex;
	/**
	 * An int, so it goes through the parcel with writeInt and readInt, like sex and age.
	 */
	public int birthday;
	public int age;
	public SellerStaffExtend extend;
	public Collect collect;
	/**
	 * 是否可以接单
	 */
	public int isCanService;
	public String certify;
	public String honourImg;
	public String recruitment;
	public String hobby;
	public String constellation;
	/**
	 * 达人商品信息
	 */
	public List<Goods> goods;
	public List<DistrictInfo> district;

	public SellerStaffInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.avatar);
		dest.writeString(this.jobNumber);
		dest.writeParcelable(this.seller, 0);
		dest.writeString(this.mobile);
		dest.writeStringList(this.photos);
		dest.writeString(this.brief);
		dest.writeInt(this.sex);
		dest.writeInt(this.birthday);
		dest.writeInt(this.age);
		// SellerStaffExtend is written with writeParcelable here, whereas SellerInfo packs its
		// extend with writeSerializable.
		dest.writeParcelable(this.extend, 0);
		dest.writeParcelable(this.collect, 0);
		dest.writeInt(this.isCanService);
		dest.writeString(this.certify);
		dest.writeString(this.honourImg);
		dest.writeString(this.recruitment);
		dest.writeString(this.hobby);
		dest.writeString(this.constellation);
		// writeTypedList writes the element data without per-item class names, so reading needs
		// the matching element CREATOR.
		dest.writeTypedList(goods);
		dest.writeTypedList(district);
	}

	/**
	 * Reads in exactly the sequence writeToParcel writes; the two methods must change together.
	 */
	protected SellerStaffInfo(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.avatar = in.readString();
		this.jobNumber = in.readString();
		// The class loader lets the parcel locate SellerInfo when it rebuilds the nested seller.
		this.seller = in.readParcelable(SellerInfo.class.getClassLoader());
		this.mobile = in.readString();
		this.photos = in.createStringArrayList();
		this.brief = in.readString();
		this.sex = in.readInt();
		this.birthday = in.readInt();
		this.age = in.readInt();
		this.extend = in.readParcelable(SellerStaffExtend.class
				.getClassLoader());
		this.collect = in.readParcelable(Collect.class.getClassLoader());
		this.isCanService = in.readInt();
		this.certify = in.readString();
		this.honourImg = in.readString();
		this.recruitment = in.readString();
		this.hobby = in.readString();
		this.constellation = in.readString();
		// Goods.CREATOR and DistrictInfo.CREATOR rebuild the typed lists written at the end of
		// writeToParcel.
		this.goods = in.createTypedArrayList(Goods.CREATOR);
		this.district = in.createTypedArrayList(DistrictInfo.CREATOR);
	}

	/**
	 * Android finds this field by name to rebuild SellerStaffInfo objects from a Parcel.
	 */
	public static final Creator<SellerStaffInfo> CREATOR = new Creator<SellerStaffInfo>() {
		public SellerStaffInfo createFromParcel(Parcel source) {
			return new SellerStaffInfo(source);
		}

		public SellerStaffInfo[] newArray(int size) {
			return new SellerStaffInfo[size];
		}
	};

	/***
	 * 坐标内部类
	 */
	public static class LatLng implements Serializable, Parcelable {
		private static final long serialVersionUID = 1L;
		public double x = 0;// 经度
		public double y = 0;// 纬度

		public LatLng() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// x is written before y, and the constructor below reads them back in that order.
			dest.writeDouble(this.x);
			dest.writeDouble(this.y);
		}

		protected LatLng(Parcel in) {
			this.x = in.readDouble();
			this.y = in.readDouble();
		}

		/**
		 * Creator for the nested coordinate class, used by Android when unparceling LatLng values.
		 */
		public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
			public LatLng createFromParcel(Parcel source) {
				return new LatLng(source);
			}

			public LatLng[] newArray(int size) {
				return new LatLng[size];
			}
		};
	}
}
