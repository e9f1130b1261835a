/*
 * Serializable city record with ID, name and default flag. getName returns the public name field.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 开通服务的城市。存在本地数据库 city 表中，公有字段即表的列。
 */
public class City implements Serializable {
    private static final long serialVersionUID = 3216478825307154297L;
    /**
     * 城市ID
     */
    public int id;
    /**
     * 城市名称
     */
    public String name;
    /**
     * 是否默认城市
     */
    public boolean isDefault;

    public String getName() {
        return name;
    }
}
