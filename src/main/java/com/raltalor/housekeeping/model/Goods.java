/*
 * Goods or service listing with its seller, pricing, duration, staff, category, collect state and
 * expansion categories. It is carried between Android components as a Parcelable or by Java
 * serialization. Nested SellerStaffInfo, Collect, SellerStaffExtend and GoodsCate objects travel
 * as their own Parcelables, and ServiceExpandCate entries as a typed list. The parcel layout is a
 * fixed sequence shared by writeToParcel and the Parcel constructor.
 */
package com.raltalor.housekeeping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable, Parcelable {
    public int id; // 商品id
    public int sellerId; // 商家id
    public String name; // 商品名称
    public String image;
    public String icon;
    public String smallimg;
    public List<String> images; // 图片
    /**
     * price is kept as text while marketPrice is a float, so the two cannot be compared without
     * parsing price first.
     */
    public String price; // 价格
    public float marketPrice; // 价格
    public String brief; // 简介
    public int duration; // 服务时长
    public SellerStaffInfo staff;
    public GoodsCate cate;
    public Collect collect;
    public int salesVolume; // 销量
    public int iscollect;
    public String url;
    public int priceType; // 价格类型
    public boolean isMultiStaff; // 是否允许多人预约同一服务人员
    public SellerStaffExtend extend;
    public List<ServiceExpandCate> expandCates;

    /**
     * Builds a bare instance with only id and iscollect set; every other field keeps its default
     * of null, 0 or false.
     */
    public Goods(int id, int iscollect) {
        super();
        this.id = id;
        this.iscollect = iscollect;
    }

    public Goods() {
        super();
    }

    private static final long serialVersionUID = -7099504542131914230L;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.sellerId);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.icon);
        dest.writeString(this.smallimg);
        dest.writeStringList(this.images);
        dest.writeString(this.price);
        dest.writeFloat(this.marketPrice);
        dest.writeString(this.brief);
        dest.writeInt(this.duration);
        dest.writeParcelable(this.staff, 0);
        dest.writeParcelable(this.collect, 0);
        dest.writeInt(this.iscollect);
        dest.writeInt(this.priceType);
        // The flag is sent as one byte, 1 for true and 0 for false, and the constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.isMultiStaff ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.extend, 0);
        dest.writeTypedList(expandCates);
        dest.writeParcelable(this.cate, 0);
        dest.writeString(this.url);
        dest.writeInt(this.salesVolume);
    }

    protected Goods(Parcel in) {
        this.id = in.readInt();
        this.sellerId = in.readInt();
        this.name = in.readString();
        this.image = in.readString();
        this.icon = in.readString();
        this.smallimg = in.readString();
        this.images = in.createStringArrayList();
        this.price = in.readString();
        this.marketPrice = in.readFloat();
        this.brief = in.readString();
        this.duration = in.readInt();
        // Each nested Parcelable is read with its own class's loader so Android can find that
        // class's CREATOR. A null written with writeParcelable comes back as null.
        this.staff = in.readParcelable(SellerStaffInfo.class.getClassLoader());
        this.collect = in.readParcelable(Collect.class.getClassLoader());
        this.iscollect = in.readInt();
        this.priceType = in.readInt();
        this.isMultiStaff = in.readByte() != 0;
        this.extend = in.readParcelable(SellerStaffExtend.class.getClassLoader());
        this.expandCates = in.createTypedArrayList(ServiceExpandCate.CREATOR);
        this.cate = in.readParcelable(GoodsCate.class.getClassLoader());
        this.url = in.readString();
        this.salesVolume = in.readInt();
    }

    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel source) {
            return new Goods(source);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };
}
