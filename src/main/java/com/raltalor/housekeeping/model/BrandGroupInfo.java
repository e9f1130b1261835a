/*
 * Groups Brand entries under one index letter; the char constructor starts an empty, mutable list,
 * while the no-arg constructor leaves childs null.
 */
package com.raltalor.housekeeping.model;

import java.util.ArrayList;
import java.util.List;

public class BrandGroupInfo {
    public char letter;
    public List<Brand> childs;

    public BrandGroupInfo(char letter) {
        super();
        this.letter = letter;
        this.childs = new ArrayList<>();
    }

    public BrandGroupInfo() {
        super();
    }
}
