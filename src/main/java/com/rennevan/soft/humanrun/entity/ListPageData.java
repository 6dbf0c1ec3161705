package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list, JSON
 * {"list":[T...],"pageNo":"<page count>","total":"<row count>"}. pageNo is the number of pages,
 * not the current page; both numbers are strings that callers read with Integer.valueOf.
 */
public class ListPageData<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> list;
    private String pageNo;
    private String total;

    public List<T> getList() {
        return list;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getTotal() {
        return total;
    }
}
