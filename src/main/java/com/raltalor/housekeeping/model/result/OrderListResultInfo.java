/*
 * Wraps a list of orders as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.OrderInfo;

import java.util.List;

public class OrderListResultInfo extends BaseResult {
    private static final long serialVersionUID = -7931402070580118133L;
    public List<OrderInfo> data;
}
