/*
 * Wraps a list of appointment days as data and declares Serializable directly.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.SellerAppointDay;

import java.io.Serializable;
import java.util.List;

public class SellerAppointDayResult extends BaseResult implements
        Serializable {

    private static final long serialVersionUID = 1L;
    public List<SellerAppointDay> data;
}
