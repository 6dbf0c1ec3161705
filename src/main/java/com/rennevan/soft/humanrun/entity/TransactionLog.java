/*
 * Holds one account entry for display: all four values, the amount included, stay strings, so sums
 * or sorting by time need parsing first, and no setters exist.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * One account entry, JSON
 * {"chargeTypeName","ctime","orderNo","amount"}.
 */
public class TransactionLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chargeTypeName;
    private String ctime;
    private String orderNo;
    private String amount;

    public String getChargeTypeName() {
        return chargeTypeName;
    }

    public String getCtime() {
        return ctime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getAmount() {
        return amount;
    }
}
