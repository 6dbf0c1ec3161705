package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * A job type on the home page, JSON {"id","title","icon"}.
 */
public class WorkType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String icon;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
