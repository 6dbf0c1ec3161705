/*
 * Attendance of one day filled from JSON. The times and statuses have setters, so a day's record
 * can be updated in place.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * The attendance of one day, JSON
 * {"day","startTime","startTimeStatus","endTime","endTimeStatus"}; a status is "1" can clock,
 * "2" clocked, "3" expired.
 */
public class SignInInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * day is the text key of the date, kept as sent.
     */
    private String day;
    private String startTime;
    /**
     * Status codes are text: "1".equals(getStartTimeStatus()) finds a start slot that can still be
     * clocked, and a null value gives false.
     */
    private String startTimeStatus;
    private String endTime;
    private String endTimeStatus;

    public String getDay() {
        return day;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTimeStatus() {
        return startTimeStatus;
    }

    public void setStartTimeStatus(String startTimeStatus) {
        this.startTimeStatus = startTimeStatus;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeStatus() {
        return endTimeStatus;
    }

    public void setEndTimeStatus(String endTimeStatus) {
        this.endTimeStatus = endTimeStatus;
    }
}
