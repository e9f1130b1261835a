/*
 * Serializable seller statistics: average service price, order count and a credit rank held as a
 * CreditRank object.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 商家统计信息
 */
public class SellerExtend implements Serializable {
    private static final long serialVersionUID = -8430185006214652338L;
    /**
     * 服务均价
     */
    public double goodsAvgPrice;
    /**
     * 接单次数
     */
    public int orderCount;
    /**
     * 信用等级
     */
    public CreditRank creditRank;
}
