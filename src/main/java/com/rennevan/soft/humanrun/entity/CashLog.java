/*
 * Read-only record of one withdrawal filled from JSON. Every value is a string, amount and ctime
 * included, so arithmetic or date formatting needs parsing first. status holds the raw code and
 * statusName its text form.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * One withdrawal, JSON
 * {"methodName","ctime","amount","status","statusName","errorinfo"}.
 */
public class CashLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String methodName;
    private String ctime;
    private String amount;
    private String status;
    private String statusName;
    private String errorinfo;

    public String getMethodName() {
        return methodName;
    }

    public String getCtime() {
        return ctime;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getErrorinfo() {
        return errorinfo;
    }
}
