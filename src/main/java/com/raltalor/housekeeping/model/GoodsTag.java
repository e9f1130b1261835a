/*
 * Serializable tag record with an id, a name, a sort value and a boolean status.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class GoodsTag implements Serializable {
    private static final long serialVersionUID = 3222208769418160004L;

    public int id;
    public String name;
    public int sort;
    public boolean status;
}
