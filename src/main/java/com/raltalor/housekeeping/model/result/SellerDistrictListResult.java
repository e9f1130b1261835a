/*
 * Wraps a list of district entries as data and declares Serializable directly.
 */
package com.raltalor.housekeeping.model.result;

import java.io.Serializable;
import java.util.List;

public class SellerDistrictListResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = 7764718004296861805L;
    public List<SellerDistrictInfo> data;
}
