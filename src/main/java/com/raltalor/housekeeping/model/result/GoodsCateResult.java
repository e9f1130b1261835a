/*
 * Wraps a list of goods categories as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.GoodsCate;

import java.util.List;

public class GoodsCateResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
    public List<GoodsCate> data;
}
