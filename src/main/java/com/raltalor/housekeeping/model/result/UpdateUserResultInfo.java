/*
 * Wraps one user record as the data of an update result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.UserInfo;

public class UpdateUserResultInfo extends BaseResult {
    private static final long serialVersionUID = 7705516087527691271L;
    public UserInfo data;
}
