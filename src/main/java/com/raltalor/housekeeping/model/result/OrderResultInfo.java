/*
 * Wraps one order as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.OrderInfo;

public class OrderResultInfo extends BaseResult {
    private static final long serialVersionUID = 7285212546121301249L;
    public OrderInfo data;
}
