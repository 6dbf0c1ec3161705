/*
 * Recursive region node: each Area may hold child Areas, so provinces nest cities and cities nest
 * districts. Walking the tree means recursing into getChild until a node has no entries.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A province, city or district, JSON {"id","areaName","child":[Area...]}.
 */
public class Area implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String areaName;
    private List<Area> child;

    public String getId() {
        return id;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<Area> getChild() {
        return child;
    }
}
