/*
 * Read-only name and amount pair filled from JSON; amount is text, so it must be parsed before any
 * sum.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * JSON {"name","amount"}.
 */
public class SettlementOtherInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String amount;

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
