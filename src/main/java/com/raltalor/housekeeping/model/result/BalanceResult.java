/*
 * Wraps one balance record as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.BalanceInfo;

public class BalanceResult extends BaseResult {
    private static final long serialVersionUID = 5762800695585482797L;
    public BalanceInfo data;
}
