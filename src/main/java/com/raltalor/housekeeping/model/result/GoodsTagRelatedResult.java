/*
 * Wraps a list of goods-tag relations as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.GoodsTagRelated;

import java.util.List;

public class GoodsTagRelatedResult extends BaseResult {
    public List<GoodsTagRelated> data;

    private static final long serialVersionUID = 5024592622866661948L;
}
