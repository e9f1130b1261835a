/*
 * Holds a user's account data, including a nested saved address, as one Serializable object;
 * balance is kept as a String, not a number.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = -2428027504374934613L;

	/**
	 * 用户ID
	 */
	public int id;
	/**
	 * 用户昵称
	 */
	public String name;
	public String avatar;
	public String mobile;
	public String pwd;
	/**
	 * 余额
	 */
	public String balance;

	/**
	 * 地址信息
	 */
	public UserAddressInfo address;

}
