/*
 * Groups extra services under one category for a goods item and parcels the whole group, including
 * its list of ServiceExpand entries. writeToParcel and the Parcel constructor, reached through
 * CREATOR, move the fields in one shared sequence. That sequence differs from the declaration
 * order, since type_code comes before name.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务拓展类别
 */
public class ServiceExpandCate implements Serializable, Parcelable {

	private static final long serialVersionUID = -4700147429148155408L;
	public int id;
	/**
	 * 商品ID
	 */
	public int goods_id;
	/**
	 * 分类名称
	 */
	public String name;
	/**
	 * 分类类别名称
	 */
	public String type_code;
	/**
	 * 排序
	 */
	public int sort;
	/**
	 * 状态
	 */
	public boolean status;
	/**
	 * 是否有效
	 */
	public int chickstatus;
	/**
	 * 商品拓展服务
	 */
	public List<ServiceExpand> expands;
	/**
	 * 总共增加人员
	 */
	public int count;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.goods_id);
		// type_code precedes name in the parcel, and the constructor reads them in that same
		// order.
		dest.writeString(this.type_code);
		dest.writeString(this.name);
		dest.writeInt(this.sort);
		// Parcel has no boolean writer in use here, so status is stored as byte 1 for true and 0
		// for false.
		dest.writeByte(status ? (byte) 1 : (byte) 0);
		dest.writeInt(this.chickstatus);
		// writeList stores each element with its class, so reading needs a class loader that can
		// find ServiceExpand.
		dest.writeList(this.expands);
		dest.writeInt(this.count);
	}

	public ServiceExpandCate() {
	}

	protected ServiceExpandCate(Parcel in) {
		this.id = in.readInt();
		this.goods_id = in.readInt();
		this.type_code = in.readString();
		this.name = in.readString();
		this.sort = in.readInt();
		this.status = in.readByte() != 0;
		this.chickstatus = in.readInt();
		// readList adds into an existing list, so the list has to be created before the call.
		this.expands = new ArrayList<ServiceExpand>();
		in.readList(this.expands, ServiceExpand.class.getClassLoader());
		// count is read last because writeToParcel writes it after the list.
		this.count = in.readInt();
	}

	public static final Parcelable.Creator<ServiceExpandCate> CREATOR = new Parcelable.Creator<ServiceExpandCate>() {
		public ServiceExpandCate createFromParcel(Parcel source) {
			return new ServiceExpandCate(source);
		}

		public ServiceExpandCate[] newArray(int size) {
			return new ServiceExpandCate[size];
		}
	};
}
