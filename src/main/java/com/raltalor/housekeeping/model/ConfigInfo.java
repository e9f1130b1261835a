/*
 * Gathers what the start-up config call returns into one serializable object. It combines list
 * data, such as cities and payment methods, with scalar settings such as the upgrade fields and
 * the minimum delivery amount.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;
import java.util.List;

/**
 * 程序启动时 app.init 返回的配置
 */
public class ConfigInfo implements Serializable {
    private static final long serialVersionUID = 7437185297702213358L;
    /**
     * 开通的城市
     */
    public List<City> citys;
    /**
     * 支付方式
     */
    public List<PayMent> payments;
    /**
     * 客服电话
     */
    public String serviceTel;
    /**
     * OSS 上传配置
     */
    public OSSInfo oss;
    /**
     * 最新版本号、下载地址、更新说明、是否强制更新
     */
    public String appVersion;
    public String appDownUrl;
    public String upgradeInfo;
    public boolean forceUpgrade;
    /**
     * 起送金额
     */
    public double deliveryPrice;
    /**
     * 分享用的站点名称、描述、二维码图片
     */
    public String siteName;
    public String siteDesc;
    public String wapQrcode;
}
