/*
 * Read-only task summary listed under an employer, filled from JSON. salary and taskType are text,
 * so compare them with equals or parse them. shareWords and shareContent use the same keys as in
 * TaskInfo.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * A task of an employer, JSON
 * {"id","title","salary","taskType","shareWords","shareContent"}.
 */
public class CorpTaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String salary;
    private String taskType;
    private String shareWords;
    private String shareContent;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSalary() {
        return salary;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getShareWords() {
        return shareWords;
    }

    public String getShareContent() {
        return shareContent;
    }
}
