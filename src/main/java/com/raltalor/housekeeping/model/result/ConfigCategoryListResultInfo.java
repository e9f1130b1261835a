/*
 * Wraps a list of configuration categories as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.ConfigCategory;

import java.util.List;

public class ConfigCategoryListResultInfo extends BaseResult {
    private static final long serialVersionUID = 3626259886617706874L;
    public List<ConfigCategory> data;
}
