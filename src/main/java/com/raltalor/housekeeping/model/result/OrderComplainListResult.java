/*
 * Wraps a list of order complaints as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.OrderComplain;

import java.util.List;

public class OrderComplainListResult extends BaseResult {
    private static final long serialVersionUID = -7410668063529151206L;
    public List<OrderComplain> data;
}
