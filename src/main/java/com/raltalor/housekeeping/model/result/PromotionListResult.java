/*
 * Wraps a list of promotions as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.PromotionInfo;

import java.util.List;

public class PromotionListResult extends BaseResult {

    private static final long serialVersionUID = 5024592622866661948L;
    public List<PromotionInfo> data;
}
