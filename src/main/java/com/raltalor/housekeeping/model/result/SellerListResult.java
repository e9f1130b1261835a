/*
 * Wraps a list of sellers as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.SellerInfo;

import java.util.List;

public class SellerListResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
    public List<SellerInfo> data;
}
