/*
 * A result type with no fields of its own beyond the base result.
 */
package com.raltalor.housekeeping.model.result;

public class PromotionReceiveResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
}
