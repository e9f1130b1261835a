/*
 * Wraps one order rate as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.OrderRate;

public class RateResultInfo extends BaseResult {
    private static final long serialVersionUID = 7923621186673226241L;
    public OrderRate data;
}
