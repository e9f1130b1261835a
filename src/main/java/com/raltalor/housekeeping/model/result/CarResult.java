/*
 * Wraps one car as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.Car;

public class CarResult extends BaseResult {
    private static final long serialVersionUID = 8007894711049296851L;
    public Car data;
}
