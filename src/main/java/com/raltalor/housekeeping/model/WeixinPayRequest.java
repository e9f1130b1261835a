/*
 * Holds the parameter set for a WeChat Pay request as plain Serializable strings, including the
 * timestamp, to be passed on as a single object.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 微信支付请参数数据
 * 
 */
public class WeixinPayRequest implements Serializable {
	private static final long serialVersionUID = 6321826757788595972L;
	/**
	 * 商家向财付通申请的商家id
	 */
	public String partnerid;
	/**
	 * 预支付订单
	 */
	public String prepayid;
	/**
	 * 商家根据财付通文档填写的数据和签名（md5(noncestr、package、prepayid、timestamp、key)）
	 */
	public String packages;
	/**
	 * 随机串，防重发
	 */
	public String noncestr;
	/**
	 * 时间戳，防重复
	 */
	public String timestamp;
	/**
	 * 商家根据微信开放平台文档填写，md5(appid、package、partnerid、prepayid、noncestr、timestamp、key)
	 */
	public String sign;
}
