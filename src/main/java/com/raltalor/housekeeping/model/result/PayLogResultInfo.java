/*
 * Wraps one pay-log record as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.PayLog;

public class PayLogResultInfo extends BaseResult {
    private static final long serialVersionUID = -2299305845113282614L;
    public PayLog data;
}
