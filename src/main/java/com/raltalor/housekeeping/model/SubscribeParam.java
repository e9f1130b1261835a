/*
 * Gathers the inputs for placing an order, meaning address, phone, start time and category, into
 * one Serializable object that can be passed along whole.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class SubscribeParam implements Serializable {
	private static final long serialVersionUID = -131143515518737504L;
	/**
	 * 下单的目标地址
	 */
	public UserAddress mUserAddress;
	/**
	 * 手机号码【需要强制用户写入】
	 */
	public String mTel;
	/**
	 * 服务开始时间
	 */
	public String mTime;
	/**
	 * 服务分类ID
	 */
	public int categoryId;
}
