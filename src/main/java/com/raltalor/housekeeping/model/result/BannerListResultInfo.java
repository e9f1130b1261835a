/*
 * Wraps a list of banners as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.Banner;

import java.util.List;

public class BannerListResultInfo extends BaseResult {
    private static final long serialVersionUID = -5048683320840002294L;
    public List<Banner> data;
}
