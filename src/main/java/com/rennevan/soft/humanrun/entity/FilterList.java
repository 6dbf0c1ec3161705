/*
 * Envelope whose single field holds the FilterInfo groups in the order of the JSON array.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * JSON {"filterList":[FilterInfo...]}.
 */
public class FilterList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FilterInfo> filterList;

    public List<FilterInfo> getFilterList() {
        return filterList;
    }
}
