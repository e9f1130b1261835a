/*
 * Wraps a list of brands as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.Brand;

import java.util.List;

public class BrandListResult extends BaseResult {
    private static final long serialVersionUID = -2380310952939083845L;
    public List<Brand> data;
}
