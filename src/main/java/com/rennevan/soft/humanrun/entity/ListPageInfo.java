/*
 * Generic envelope for one page: data wraps a ListPageData, so items are read through
 * getData().getList().
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * The paged list envelope, JSON
 * {"data":{"list":[...],"pageNo":"...","total":"..."}}.
 */
public class ListPageInfo<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private ListPageData<T> data;

    public ListPageData<T> getData() {
        return data;
    }
}
