/*
 * Wraps a list of activity entries as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.ActivityInfo;

import java.util.List;

public class ActivityListResult extends BaseResult {
    private static final long serialVersionUID = -6961122606682588479L;
    public List<ActivityInfo> data;
}
