/*
 * Serializable holder for one boolean that says whether data should be updated; the constructor
 * sets the flag and the setter can change it afterwards.
 */
package com.rennevan.soft.humanrun.entity.event;

import java.io.Serializable;

public class IndexRefreshDataEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isUpdateData;

    public boolean isUpdateData() {
        return isUpdateData;
    }

    public void setUpdateData(boolean isUpdateData) {
        this.isUpdateData = isUpdateData;
    }

    public IndexRefreshDataEvent(boolean isUpdateData) {
        this.isUpdateData = isUpdateData;
    }
}
