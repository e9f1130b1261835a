/*
 * Serializable record of a campaign: ID, name and a price held as text.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 活动
 */
public class ActivityInfo implements Serializable {
    private static final long serialVersionUID = 6049732148852107713L;
    public int id;
    public String name;
    /**
     * 价格（元）
     */
    public String price;
}
