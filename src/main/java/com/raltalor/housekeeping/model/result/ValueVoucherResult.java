/*
 * Wraps a list of user promotions as the data of a voucher result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.UserPromotion;

import java.util.List;

public class ValueVoucherResult extends BaseResult {
    private static final long serialVersionUID = -2619936941422886559L;

    public List<UserPromotion> data;
}
