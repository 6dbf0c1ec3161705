package com.rennevan.soft.humanrun.entity.event;

/**
 * A background load has ended. type 1 = location,
 * 2 = area list, 3 = app config; success tells whether the load worked.
 */
public class LoadDataEvent {

    private int type;

    private boolean success;

    public LoadDataEvent(int type, boolean success) {
        this.type = type;
        this.success = success;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }
}
