/*
 * Its data is a nested CheckStaffResult, which in turn holds the staff member.
 */
package com.raltalor.housekeeping.model.result;

public class CheckDataResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
    public CheckStaffResult data;
}
