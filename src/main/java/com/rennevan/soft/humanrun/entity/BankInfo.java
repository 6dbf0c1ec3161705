/*
 * One read-only entry of a bank choice list: an id string and a display name, both filled from
 * JSON.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * A bank to choose from, JSON {"id","bankName"}.
 */
public class BankInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String bankName;

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }
}
