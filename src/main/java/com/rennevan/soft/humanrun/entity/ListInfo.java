/*
 * Generic envelope for an unpaged list; T is fixed by the type the caller parses into.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A plain list envelope, JSON {"data":[T...]}.
 */
public class ListInfo<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
