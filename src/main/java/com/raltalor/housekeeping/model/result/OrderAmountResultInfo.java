/*
 * Wraps one order-amount record as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.OrderAmountInfo;

public class OrderAmountResultInfo extends BaseResult {
    private static final long serialVersionUID = 3806422773298275689L;
    public OrderAmountInfo data;
}
