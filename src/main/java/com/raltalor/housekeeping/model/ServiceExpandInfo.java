package com.raltalor.housekeeping.model;

/**
 * 服务拓展服务选项 Model
 * 
 */
public class ServiceExpandInfo {

	/**
	 * 拓展服务ID
	 */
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
	public int price;
	/**
	 * 市场价
	 */
	public int marketPrice;
	/**
	 * 服务天数
	 */
	public int day;
	/**
	 * 服务排序
	 */
	public int sort;

}
