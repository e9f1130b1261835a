/*
 * Holds one saved user address with its coordinates and a default flag, Serializable so it can be
 * passed or stored whole.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 用户常用地址信息
 */
public class UserAddressInfo implements Serializable {

	private static final long serialVersionUID = -3914002742792760342L;

	/**
	 * 用户的常用地址信息ID
	 */
	public int id;
	/**
	 * 用户常用的地址信息
	 */
	public String address;
	/**
	 * 经纬度
	 */
	public PointInfo mapPoint;
	/**
	 * 主要地址，便于快捷方式
	 */
	public boolean isDefault;
}
