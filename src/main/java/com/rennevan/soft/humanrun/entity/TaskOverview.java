/*
 * Carries the home page's task summary, one named total plus the work types to list; with no
 * setters, only deserialization fills the fields.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * JSON {"total":{"name","value"},"list":[WorkType...]}.
 */
public class TaskOverview implements Serializable {

    private static final long serialVersionUID = 1L;

    private ItemInfo total;
    private List<WorkType> list;

    public ItemInfo getTotal() {
        return total;
    }

    public List<WorkType> getList() {
        return list;
    }
}
