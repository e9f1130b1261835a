/*
 * Wraps one seller as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.SellerInfo;

public class SellerResult  extends BaseResult{
    private static final long serialVersionUID = 5024592622866661948L;
    public SellerInfo data;
}
