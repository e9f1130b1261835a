/*
 * Wraps one staff-goods record as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.StaffgoodsInfo;

public class StaffgoodsResult extends BaseResult {
	public StaffgoodsInfo data;
}
