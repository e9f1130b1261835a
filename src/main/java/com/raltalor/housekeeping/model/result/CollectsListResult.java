/*
 * Wraps a list of collect entries as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.Collect;

import java.util.List;

public class CollectsListResult extends BaseResult {
    private static final long serialVersionUID = 5024592622866661948L;
    public List<Collect> data;
}
