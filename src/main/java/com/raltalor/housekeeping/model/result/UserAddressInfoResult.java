package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.UserAddressInfo;

/**
 * Response whose data holds one saved address (user.address.create).
 */
public class UserAddressInfoResult extends BaseResult {
    private static final long serialVersionUID = 2718020540962214903L;
    public UserAddressInfo data;
}
