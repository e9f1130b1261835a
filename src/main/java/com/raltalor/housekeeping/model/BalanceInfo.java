/*
 * Serializable holder for the account balance, kept as a string.
 */
package com.raltalor.housekeeping.model;

import java.io.Serializable;

/**
 * 账户余额
 */
public class BalanceInfo implements Serializable {
    private static final long serialVersionUID = -2807412315306958532L;
    public String balance;
}
