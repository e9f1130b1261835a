/*
 * Holds static refresh flags for the three order lists. The private constructor stops instances.
 */
package com.raltalor.housekeeping.common;

/**
 * 全局标记
 */
public final class Constants {
    /**
     * 订单列表需要刷新（全部、进行中、待评价）
     */
    public static boolean isOrderAll;
    public static boolean isOrderProgress;
    public static boolean isOrderToEvaluate;

    private Constants() {
    }
}
