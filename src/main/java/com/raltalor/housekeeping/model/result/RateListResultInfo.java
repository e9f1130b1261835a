/*
 * Wraps a list of order rates as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.OrderRate;

import java.util.List;

public class RateListResultInfo extends BaseResult {
    private static final long serialVersionUID = 7923621186673226241L;
    public List<OrderRate> data;
}
