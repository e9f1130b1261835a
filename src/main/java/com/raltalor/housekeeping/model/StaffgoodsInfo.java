/*
 * Pairs one staff member with one goods entry in a single object.
 */
package com.raltalor.housekeeping.model;

public class StaffgoodsInfo {
	
	public SellerStaffInfo staff;
	
	public Goods goods;

}
