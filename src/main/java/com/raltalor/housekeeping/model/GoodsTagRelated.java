/*
 * Serializable pairing of an integer type with one GoodsTag.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

public class GoodsTagRelated implements Serializable{
    private static final long serialVersionUID = 3222208769418160004L;
    public int type;
    public GoodsTag tag;
}
