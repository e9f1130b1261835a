/*
 * Holds one optional extra service attached to a goods item, with its category, prices, days, sort
 * key and added head count. It can be Java-serialized or parceled. writeToParcel and the Parcel
 * constructor move the nine fields in the same sequence through CREATOR.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 服务拓展信息
 */
public class ServiceExpand implements Serializable, Parcelable {

	private static final long serialVersionUID = -5856722987548123326L;

	public int id;
	/**
	 * 商品ID
	 */
	public int goodsId;
	/**
	 * 分类ID
	 */
	public int cateId;
	/**
	 * 拓展服务名称
	 */
	public String name;
	/**
	 * 拓展服务单价
	 */
	public double price;
	/**
	 * 市场价
	 */
	public double marketPrice;
	/**
	 * 服务天数
	 */
	public int day;
	/**
	 * 服务排序
	 */
	public int sort;
	/**
	 * 增加人数
	 */
	public int count;

	public ServiceExpand() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.goodsId);
		dest.writeInt(this.cateId);
		dest.writeString(this.name);
		// Prices are doubles here, so they use writeDouble and readDouble in matching positions.
		dest.writeDouble(this.price);
		dest.writeDouble(this.marketPrice);
		dest.writeInt(this.day);
		dest.writeInt(this.sort);
		dest.writeInt(this.count);
	}

	/**
	 * Reads the fields in the sequence writeToParcel writes them; changing one side alone corrupts
	 * every following value.
	 */
	protected ServiceExpand(Parcel in) {
		this.id = in.readInt();
		this.goodsId = in.readInt();
		this.cateId = in.readInt();
		this.name = in.readString();
		this.price = in.readDouble();
		this.marketPrice = in.readDouble();
		this.day = in.readInt();
		this.sort = in.readInt();
		this.count = in.readInt();
	}

	public static final Creator<ServiceExpand> CREATOR = new Creator<ServiceExpand>() {
		public ServiceExpand createFromParcel(Parcel source) {
			return new ServiceExpand(source);
		}

		public ServiceExpand[] newArray(int size) {
			return new ServiceExpand[size];
		}
	};
}
