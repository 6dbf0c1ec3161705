/*
 * Read-only qualification record filled from JSON, holding a list of interview times and a nested
 * HealthCertificate. Only the certificate can be replaced after parsing, through
 * setHealthCertificate. Every other value is a string, so status, auditType and the flags are
 * compared with equals rather than as numbers or booleans.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One job qualification of the user (Intent
 * extra "data"). JSON keys = field names; status is NO_APPLY, HAVE_TRAIN, UP_PASS_EXAM, PASS_EXAM,
 * WAIT_AUTH, FAIL_AUTH or SUCCESS_AUTH; auditType "1", "2" or "3".
 */
public class QualificationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Compare with equals, for example "PASS_EXAM".equals(getStatus()), which also gives false for
     * null.
     */
    private String status;
    private String statusName;
    /**
     * userStatus is a separate code from status; each has its own value set.
     */
    private String userStatus;
    /**
     * Text, not a number: "2".equals(getAuditType()) matches the second kind, and Integer
     * comparison would need parsing first.
     */
    private String auditType;
    private String workTypeId;
    /**
     * needBaseAuth and interview are flags kept as strings, so they are tested with equals against
     * the value sent.
     */
    private String needBaseAuth;
    private String interview;
    private String desc;
    private String remark;
    /**
     * examUrl and trainUrl are link strings stored unchanged.
     */
    private String examUrl;
    private String trainUrl;
    /**
     * Each entry is a time string as sent; the list is empty or null when none was sent.
     */
    private List<String> interviewTimeList;
    /**
     * Parsed from the healthCertificate key; setHealthCertificate swaps in another instance, and
     * this object then holds that reference.
     */
    private HealthCertificate healthCertificate;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getAuditType() {
        return auditType;
    }

    public String getWorkTypeId() {
        return workTypeId;
    }

    public String getNeedBaseAuth() {
        return needBaseAuth;
    }

    public String getInterview() {
        return interview;
    }

    public String getDesc() {
        return desc;
    }

    public String getRemark() {
        return remark;
    }

    public String getExamUrl() {
        return examUrl;
    }

    public String getTrainUrl() {
        return trainUrl;
    }

    public List<String> getInterviewTimeList() {
        return interviewTimeList;
    }

    public HealthCertificate getHealthCertificate() {
        return healthCertificate;
    }

    public void setHealthCertificate(HealthCertificate healthCertificate) {
        this.healthCertificate = healthCertificate;
    }
}
