/*
 * Wraps a list of collected-goods entries as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.CollectGoodsListInfo;

import java.util.List;

public class CollectsGoodListResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
    public List<CollectGoodsListInfo> data;
}
