package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 首页分类和广告图共有的跳转信息：type 2 为服务（按 serviceType 打开 clean/wash/maintain 界面，arg 为商品ID），
 * type 4、5 为网页（arg 为地址）
 */
public class BaseCategory implements Serializable {
    private static final long serialVersionUID = -1964283318432170520L;
    public String name;
    public int type;
    public String serviceType;
    public String arg;
}
