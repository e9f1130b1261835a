/*
 * Wraps a list of cars as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.Car;

import java.util.List;

public class CarListResult extends BaseResult {

    private static final long serialVersionUID = 3697911585432346102L;
    public List<Car> data;
}
