/*
 * Extends ListInfo of QualificationInfo with one extra field, a list of interview time strings
 * that is stored and returned by reference.
 */
package com.rennevan.soft.humanrun.entity;

import java.util.List;

public class QualificationListInfo extends ListInfo<QualificationInfo> {

    private static final long serialVersionUID = 1L;
    private List<String> interviewTimeList;

    public List<String> getInterviewTimeList() {
        return interviewTimeList;
    }

    public void setInterviewTimeList(List<String> interviewTimeList) {
        this.interviewTimeList = interviewTimeList;
    }

}
