/*
 * Wraps one goods item as data and declares Serializable directly.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.Goods;

import java.io.Serializable;

public class GoodsResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = 5024592622866661948L;
    public Goods data;
}
