/*
 * Serializable bean carrying the values of an order confirmation: a comment, an oid, a score, a
 * userAmount, a list of PriceInfo entries, and two parallel groups of overtime and absence fields.
 * Every value is held as the String it was set to, so no parsing, rounding or unit conversion
 * happens here, and callers must format and read the values themselves. Getters and setters are
 * plain field accessors with no checks, so they work in any call order and accept null.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comment;

    private String oid;

    /**
     * The overtime fields (overtime, amount, day, hr, min, unit) are independent strings, and
     * nothing here keeps them consistent, so a caller that changes one must update the related
     * ones itself.
     */
    private String overtime;

    private String overtimeAmount;

    private String overtimeDay;

    private String overtimeHr;

    private String overtimeMin;

    private String overtimeUnit;

    /**
     * Absence mirrors the overtime group field for field and has the same lack of cross-checks.
     */
    private String absence;
    private String absenceAmount;
    private String absenceDay;
    private String absenceHr;
    private String absenceMin;
    private String absenceUnit;

    /**
     * Starts as an empty list, so a new instance returns a usable list from getPriceInfos; after
     * setPriceInfos(null) the getter returns null.
     */
    private List<PriceInfo> priceInfos = new ArrayList<PriceInfo>();

    private String score;

    private String userAmount;

    public String getAbsence() {
        return absence;
    }

    public String getAbsenceAmount() {
        return absenceAmount;
    }

    public String getAbsenceDay() {
        return absenceDay;
    }

    public String getAbsenceHr() {
        return absenceHr;
    }

    public String getAbsenceMin() {
        return absenceMin;
    }

    public String getAbsenceUnit() {
        return absenceUnit;
    }

    public String getComment() {
        return comment;
    }

    public String getOid() {
        return oid;
    }

    public String getOvertime() {
        return overtime;
    }

    public String getOvertimeAmount() {
        return overtimeAmount;
    }

    public String getOvertimeDay() {
        return overtimeDay;
    }

    public String getOvertimeHr() {
        return overtimeHr;
    }

    public String getOvertimeMin() {
        return overtimeMin;
    }

    public String getOvertimeUnit() {
        return overtimeUnit;
    }

    /**
     * Returns the held list itself, so adding to it changes this object's contents.
     */
    public List<PriceInfo> getPriceInfos() {
        return priceInfos;
    }

    public String getScore() {
        return score;
    }

    public String getUserAmount() {
        return userAmount;
    }

    public void setAbsence(String absence) {
        this.absence = absence;
    }

    public void setAbsenceAmount(String absenceAmount) {
        this.absenceAmount = absenceAmount;
    }

    public void setAbsenceDay(String absenceDay) {
        this.absenceDay = absenceDay;
    }

    public void setAbsenceHr(String absenceHr) {
        this.absenceHr = absenceHr;
    }

    public void setAbsenceMin(String absenceMin) {
        this.absenceMin = absenceMin;
    }

    public void setAbsenceUnit(String absenceUnit) {
        this.absenceUnit = absenceUnit;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }

    public void setOvertimeAmount(String overtimeAmount) {
        this.overtimeAmount = overtimeAmount;
    }

    public void setOvertimeDay(String overtimeDay) {
        this.overtimeDay = overtimeDay;
    }

    public void setOvertimeHr(String overtimeHr) {
        this.overtimeHr = overtimeHr;
    }

    public void setOvertimeMin(String overtimeMin) {
        this.overtimeMin = overtimeMin;
    }

    public void setOvertimeUnit(String overtimeUnit) {
        this.overtimeUnit = overtimeUnit;
    }

    /**
     * Replaces the reference with the given list, so later changes the caller makes to that list
     * show through this object.
     */
    public void setPriceInfos(List<PriceInfo> priceInfos) {
        this.priceInfos = priceInfos;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUserAmount(String userAmount) {
        this.userAmount = userAmount;
    }

}
