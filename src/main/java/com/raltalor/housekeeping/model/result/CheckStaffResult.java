/*
 * Holds the checked staff member in a field named staff rather than data.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.SellerStaffInfo;

public class CheckStaffResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
    public SellerStaffInfo staff;
}
