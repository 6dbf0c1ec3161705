/*
 * Read-only settlement result: two amounts kept as strings and a nested SettlementInfo parsed from
 * the settlement key.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * An order settlement, JSON
 * {"totalAmount","realAmount","settlement":{...}}.
 */
public class SettlementResultInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String totalAmount;
    private String realAmount;
    /**
     * Nested object; its structure is defined by SettlementInfo.
     */
    private SettlementInfo settlement;

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public SettlementInfo getSettlement() {
        return settlement;
    }
}
