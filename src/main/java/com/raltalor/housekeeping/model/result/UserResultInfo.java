/*
 * Wraps the locally stored user record as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.LocalUserInfo;

public class UserResultInfo extends BaseResult {
    private static final long serialVersionUID = 7705516087527691271L;
    public LocalUserInfo data;
}
