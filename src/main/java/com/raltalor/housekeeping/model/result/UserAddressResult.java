/*
 * Wraps a list of user addresses as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.UserAddress;

import java.util.List;

public class UserAddressResult extends BaseResult {
    private static final long serialVersionUID = -5298708568213331788L;
    public List<UserAddress> data;
}
