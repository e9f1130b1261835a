/*
 * Wraps a list of goods as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.Goods;

import java.util.List;

public class GoodsListResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
    public List<Goods> data;
}
