/*
 * Serializable bean for settlement figures. Absence and overtime each have a value, an amount and
 * a unit, all as strings, and a list of SettlementOtherInfo holds other entries. Unlike the
 * overtime and absence groups in ConfirmOrderInfo, it has no day, hr and min parts, and nothing
 * here converts between the two forms. Accessors store and return values as given.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

public class SettlementInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Value, amount and unit are set separately, and no amount is computed from the value and
     * unit.
     */
    private String absence;

    private String absenceAmount;

    private String absenceUnit;

    /**
     * Has no default, so getOtherInfo returns null until it is set, and callers that iterate it
     * must check first.
     */
    private List<SettlementOtherInfo> otherInfo;

    private String overtime;

    private String overtimeAmount;

    private String overtimeUnit;

    public String getAbsence() {
        return absence;
    }

    public String getAbsenceAmount() {
        return absenceAmount;
    }

    public String getAbsenceUnit() {
        return absenceUnit;
    }

    public List<SettlementOtherInfo> getOtherInfo() {
        return otherInfo;
    }

    public String getOvertime() {
        return overtime;
    }

    public String getOvertimeAmount() {
        return overtimeAmount;
    }

    public String getOvertimeUnit() {
        return overtimeUnit;
    }

    public void setAbsence(String absence) {
        this.absence = absence;
    }

    public void setAbsenceAmount(String absenceAmount) {
        this.absenceAmount = absenceAmount;
    }

    public void setAbsenceUnit(String absenceUnit) {
        this.absenceUnit = absenceUnit;
    }

    public void setOtherInfo(List<SettlementOtherInfo> otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }

    public void setOvertimeAmount(String overtimeAmount) {
        this.overtimeAmount = overtimeAmount;
    }

    public void setOvertimeUnit(String overtimeUnit) {
        this.overtimeUnit = overtimeUnit;
    }

}
