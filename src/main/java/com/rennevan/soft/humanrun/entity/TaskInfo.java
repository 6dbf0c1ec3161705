/*
 * Large task record parsed from JSON and passed between screens; OrderInfo inherits every field.
 * Apart from the nested qualification, all values are strings, so counts, money, times and
 * coordinates must be parsed by callers. id is the only field with a setter, so it is the only
 * value that can change after parsing.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * A task (Intent extra "data"); OrderInfo extends it. JSON keys =
 * field names, all text; startTime/endTime in epoch milliseconds. taskStatus PUBLISH|FINISH, status
 * HAVE_RECEIVE|..., authStatus a qualification status, taskType "1" = web-page task.
 */
public class TaskInfo implements Serializable {

    /**
     * Inherited by OrderInfo; changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String salary;
    private String workDate;
    private String workAddr;
    private String workTime;
    private String workDuty;
    private String remark;
    /**
     * overtimeWages pairs with overtimeUnit and perUnitSalary with unit; all are kept as text.
     */
    private String overtimeWages;
    private String overtimeUnit;
    private String totalWorkDays;
    private String number;
    /**
     * number and currentNumber must be parsed before comparing, for example currentNumber "3"
     * against number "10", because string order would place "10" before "3".
     */
    private String currentNumber;
    /**
     * status and taskStatus are separate codes, each with its own value set; compare each with
     * equals.
     */
    private String status;
    private String statusName;
    private String creditAssess;
    private String taskStatus;
    /**
     * Holds a qualification status code, the same kind of value as QualificationInfo's status.
     */
    private String authStatus;
    private String corpName;
    private String corpLogo;
    private String workTypeName;
    /**
     * "1".equals(getTaskType()) picks the web-page task flow and is false for null.
     */
    private String taskType;
    private String requireEducation;
    private String requireExperience;
    private String workTimeLimit;
    /**
     * Epoch milliseconds as text: a 13-digit value is larger than Integer.MAX_VALUE (2147483647),
     * so parse startTime and endTime with Long.parseLong; Integer.valueOf would throw.
     */
    private String startTime;
    private String endTime;
    private String publishName;
    private String publishPhone;
    private String needWorkTime;
    /**
     * latitude and longitude are text, so each needs Double.parseDouble before use, and that
     * throws on null or empty input.
     */
    private String latitude;
    private String longitude;
    private String unit;
    private String perUnitSalary;
    private String workDuration;
    /**
     * Same keys and meaning as in CorpTaskInfo.
     */
    private String shareWords;
    private String shareContent;
    /**
     * Nested QualificationInfo parsed from the laborWorkTypeMinNode key; it is the only field that
     * is not a string.
     */
    private QualificationInfo laborWorkTypeMinNode;

    public String getId() {
        return id;
    }

    /**
     * The only setter, so a caller can build a TaskInfo that carries just an id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getSalary() {
        return salary;
    }

    public String getWorkDate() {
        return workDate;
    }

    public String getWorkAddr() {
        return workAddr;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getWorkDuty() {
        return workDuty;
    }

    public String getRemark() {
        return remark;
    }

    public String getOvertimeWages() {
        return overtimeWages;
    }

    public String getOvertimeUnit() {
        return overtimeUnit;
    }

    public String getTotalWorkDays() {
        return totalWorkDays;
    }

    public String getNumber() {
        return number;
    }

    public String getCurrentNumber() {
        return currentNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCreditAssess() {
        return creditAssess;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getCorpName() {
        return corpName;
    }

    public String getCorpLogo() {
        return corpLogo;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getRequireEducation() {
        return requireEducation;
    }

    public String getRequireExperience() {
        return requireExperience;
    }

    public String getWorkTimeLimit() {
        return workTimeLimit;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPublishName() {
        return publishName;
    }

    public String getPublishPhone() {
        return publishPhone;
    }

    public String getNeedWorkTime() {
        return needWorkTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getUnit() {
        return unit;
    }

    public String getPerUnitSalary() {
        return perUnitSalary;
    }

    public String getWorkDuration() {
        return workDuration;
    }

    public String getShareWords() {
        return shareWords;
    }

    public String getShareContent() {
        return shareContent;
    }

    public QualificationInfo getLaborWorkTypeMinNode() {
        return laborWorkTypeMinNode;
    }
}
