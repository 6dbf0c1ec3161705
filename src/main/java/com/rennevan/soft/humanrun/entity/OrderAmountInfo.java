/*
 * One read-only cost line of an order, with an optional breakdown of ItemInfo name/value pairs.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One cost line of an order, JSON
 * {"name","value","isFinal":"YES"|"NO","list":[{"name","value"}]}.
 */
public class OrderAmountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    /**
     * A string, not a boolean: "YES".equals(getIsFinal()) tests it and treats a null value as not
     * final.
     */
    private String isFinal;
    private List<ItemInfo> list;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getIsFinal() {
        return isFinal;
    }

    public List<ItemInfo> getList() {
        return list;
    }
}
