/*
 * Serializable holder with public fields for an item's image, id, name, price, sales volume and an
 * int iscollect flag.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class CollectGoodsListInfo implements Serializable {
    private static final long serialVersionUID = -5534720370440239971L;

    public String image;
    public int id;
    public String name;
    public double price;
    public int salesVolume;
    public int iscollect;
}
