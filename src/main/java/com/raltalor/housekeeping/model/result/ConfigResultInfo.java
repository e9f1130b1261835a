/*
 * Wraps one configuration object as data. The data field is public and also reachable through its
 * getter and setter.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.ConfigInfo;

public class ConfigResultInfo extends BaseResult {
    private static final long serialVersionUID = 4089453063810540343L;
    public ConfigInfo data;

    public ConfigInfo getData() {
        return data;
    }

    public void setData(ConfigInfo data) {
        this.data = data;
    }
}
