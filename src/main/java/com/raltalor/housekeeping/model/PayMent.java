/*
 * One payment option from the start-up config. Its two nested serializable classes hold the
 * provider-specific keys: the partner ID for Alipay and the app ID for WeChat.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 支付方式：code 为 "alipay" 或 "weixin"
 */
public class PayMent implements Serializable {
    private static final long serialVersionUID = -6120835147465929315L;
    public String code;
    public String name;
    /**
     * 支付宝配置，支付宝支付时才有
     */
    public AlipayConfig alipayConfig;
    /**
     * 微信配置，微信支付时才有
     */
    public WeixinConfig weixinConfig;

    public static class AlipayConfig implements Serializable {
        private static final long serialVersionUID = 2951623540841781187L;
        public String partnerId;
    }

    public static class WeixinConfig implements Serializable {
        private static final long serialVersionUID = -4425793005126497113L;
        public String appId;
    }
}
