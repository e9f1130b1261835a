/*
 * Parcelable holder for a visit fee, a total price, a list of ShopItems, a return time string and
 * a service duration. The int setters for fee, total and duration widen the value to double, so
 * both overloads store the same field; a call with an int argument picks the int version.
 * writeToParcel and the Parcel constructor move the five fields in one shared order, and the item
 * list is rebuilt through ShopItems.CREATOR.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ExpandGoods implements Parcelable {
	private double toDelivery; // 到场费【评估费】
	private double totalPrice; // ==核对后的清洁+用品花费?+到场费？？？
	private List<ShopItems> items;
	private String serviceReturnTime; // 服务单返回时间
	private double serviceDuration; // 服务时长

	/**
	 * setToDelivery(30) stores 30.0, and getToDelivery always returns a double.
	 */
	public void setToDelivery(int toDelivery) {
		this.toDelivery = toDelivery;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public List<ShopItems> getItems() {
		return items;
	}

	public void setItems(List<ShopItems> items) {
		this.items = items;
	}

	public String getServiceReturnTime() {
		return serviceReturnTime;
	}

	public void setServiceReturnTime(String serviceReturnTime) {
		this.serviceReturnTime = serviceReturnTime;
	}

	public double getServiceDuration() {
		return serviceDuration;
	}

	public void setServiceDuration(double serviceDuration) {
		this.serviceDuration = serviceDuration;
	}

	public void setServiceDuration(int serviceDuration) {
		this.serviceDuration = serviceDuration;
	}

	public ExpandGoods() {
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public double getToDelivery() {
		return toDelivery;
	}

	public void setToDelivery(double toDelivery) {
		this.toDelivery = toDelivery;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.toDelivery);
		dest.writeDouble(this.totalPrice);
		dest.writeTypedList(items);
		dest.writeString(this.serviceReturnTime);
		dest.writeDouble(this.serviceDuration);
	}

	protected ExpandGoods(Parcel in) {
		this.toDelivery = in.readDouble();
		this.totalPrice = in.readDouble();
		this.items = in.createTypedArrayList(ShopItems.CREATOR);
		this.serviceReturnTime = in.readString();
		this.serviceDuration = in.readDouble();
	}

	public static final Parcelable.Creator<ExpandGoods> CREATOR = new Parcelable.Creator<ExpandGoods>() {
		@Override
		public ExpandGoods createFromParcel(Parcel source) {
			return new ExpandGoods(source);
		}

		@Override
		public ExpandGoods[] newArray(int size) {
			return new ExpandGoods[size];
		}
	};
}
