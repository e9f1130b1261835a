/*
 * A result type with no fields of its own beyond the base result.
 */
package com.raltalor.housekeeping.model.result;

public class CollectGoodsResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
