/*
 * Wraps one seller staff member as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.SellerStaffInfo;

public class SellerStaffResult  extends BaseResult{
    private static final long serialVersionUID = 5024592622866661948L;
    public SellerStaffInfo data;
}
