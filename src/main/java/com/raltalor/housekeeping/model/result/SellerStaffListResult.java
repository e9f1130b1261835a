/*
 * Wraps a list of seller staff members as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.SellerStaffInfo;

import java.util.List;

public class SellerStaffListResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
    public List<SellerStaffInfo> data;
}
