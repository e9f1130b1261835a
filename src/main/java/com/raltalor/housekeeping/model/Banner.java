/*
 * Home-page banner: the jump fields of BaseCategory plus an image.
 */
package com.raltalor.housekeeping.model;

/**
 * 首页广告图
 */
public class Banner extends BaseCategory {
    private static final long serialVersionUID = 5179462387135706931L;
    /**
     * 图片地址
     */
    public String image;
}
