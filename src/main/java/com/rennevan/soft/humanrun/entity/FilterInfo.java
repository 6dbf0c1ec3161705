/*
 * One filter group: a type key and its selectable options, each an ItemInfo name/value pair parsed
 * from the nested JSON objects.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One task filter, JSON {"type","options":[{"name","value"}]}.
 */
public class FilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private List<ItemInfo> options;

    public String getType() {
        return type;
    }

    public List<ItemInfo> getOptions() {
        return options;
    }
}
