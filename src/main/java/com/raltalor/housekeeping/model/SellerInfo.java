/*
 * Carries a seller's profile data and lets it move between Android components, either by Java
 * serialization or packed into a Parcel. writeToParcel writes every field in one fixed sequence,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same sequence.
 * Because a Parcel holds only values and no field names, a field added, removed or reordered on
 * one side must change identically on the other. Nested PointInfo and Collect values travel as
 * Parcelables, while extend travels as a Java-serialized object inside the parcel.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 商家基本信息
 */
public class SellerInfo implements Serializable, Parcelable {

	/**
	 * Fixed version number for Java serialization, so previously serialized copies stay readable
	 * while the class remains compatible.
	 */
	private static final long serialVersionUID = 8114529873373495685L;
	public int id;
	public String name;
	public String logo;
	public String banner;
	public String brief;
	/**
	 * 商家地址描述
	 */
	public String address;
	/**
	 * 商家地址经纬度信息
	 */
	public PointInfo mapPoint;
	/**
	 * 地图范围
	 */
	public List<PointInfo> mapPos;

	/**
	 * 当前用户与该商家的距离，单位是米
	 */
	public int distance;
	/**
	 * 是否认证过
	 */
	public int isAuthenticate;
	/**
	 * 是否经过认证
	 */
	public int isCertification;
	/**
	 * 商家图片集
	 */
	public List<String> photos;
	/**
	 * 收藏信息
	 */
	public Collect collect;
	/**
	 * Unlike the other nested objects, this one is packed with writeSerializable, so SellerExtend
	 * has to implement Serializable.
	 */
	public SellerExtend extend;
	/**
	 * 联系方式
	 */
	public String mobile;
	public int type;
	/**
	 * 所属区域
	 */
	public String businessDistrict;

	public SellerInfo() {
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write sequence; the Parcel constructor below must read the same types in the same
		// sequence.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(logo);
		dest.writeString(banner);
		dest.writeString(brief);
		dest.writeString(address);
		// Flag 0 writes the nested PointInfo as plain data, with no return-value handling.
		dest.writeParcelable(mapPoint, 0);
		dest.writeTypedList(mapPos);
		dest.writeInt(distance);
		dest.writeInt(isAuthenticate);
		dest.writeInt(isCertification);
		dest.writeStringList(photos);
		dest.writeParcelable(collect, 0);
		dest.writeSerializable(extend);
		dest.writeString(mobile);
		dest.writeInt(type);
		dest.writeString(businessDistrict);
	}

	/**
	 * Android looks up this static field by name to rebuild SellerInfo objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<SellerInfo> CREATOR = new Creator<SellerInfo>() {

		@Override
		public SellerInfo createFromParcel(Parcel source) {
			return new SellerInfo(source);
		}

		@Override
		public SellerInfo[] newArray(int size) {
			return new SellerInfo[size];
		}
	};

	/**
	 * Mirrors writeToParcel field by field; reading one type out of step shifts every later value.
	 */
	protected SellerInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		logo = in.readString();
		banner = in.readString();
		brief = in.readString();
		address = in.readString();
		// PointInfo's class loader is passed so the nested Parcelable class can be found while
		// reading.
		mapPoint = in.readParcelable(PointInfo.class.getClassLoader());
		mapPos = in.createTypedArrayList(PointInfo.CREATOR);
		distance = in.readInt();
		isAuthenticate = in.readInt();
		isCertification = in.readInt();
		photos = in.createStringArrayList();
		collect = in.readParcelable(Collect.class.getClassLoader());
		// The cast matches the writeSerializable call for extend in writeToParcel.
		extend = (SellerExtend) in.readSerializable();
		mobile = in.readString();
		type = in.readInt();
		businessDistrict = in.readString();
	}
}
