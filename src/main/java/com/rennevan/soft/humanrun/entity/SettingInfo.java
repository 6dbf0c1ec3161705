package com.rennevan.soft.humanrun.entity;

import java.util.Map;

/**
 * One row of the More tab, built in code by
 * SettingApi (not JSON). type 1 opens cls with params as extras, type 2 dials params "tel".
 */
public class SettingInfo {

    private String id;
    private String title;
    private int type;
    private Class<?> cls;
    private Map<String, String> params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Class<?> getCls() {
        return cls;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
