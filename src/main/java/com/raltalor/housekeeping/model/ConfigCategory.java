/*
 * Extends BaseCategory with three strings: a category icon, a "more" icon and a background color.
 * It declares its own serialVersionUID for serialization.
 */
package com.raltalor.housekeeping.model;

public class ConfigCategory extends BaseCategory {
    /**
     * 分类的icon
     */
    public String icon;
    /**
     * 全部icon
     */
    public String more;
    /**
     * 推荐列表中颜色
     */
    public String bgColor;

    private static final long serialVersionUID = -5410234541705274085L;

}
