/*
 * Plain name/value pair used for filter options and order cost lines, with both values kept as
 * strings.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * A name/value pair, JSON {"name","value"}.
 */
public class ItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    /**
     * Empty constructor for instances filled by JSON parsing; the two-argument one builds pairs in
     * code.
     */
    public ItemInfo() {
    }

    public ItemInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
