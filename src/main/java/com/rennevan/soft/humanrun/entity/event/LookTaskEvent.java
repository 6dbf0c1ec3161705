package com.rennevan.soft.humanrun.entity.event;

/**
 * Asks the task tab to show the tasks of one work
 * type; type is the work type id (a "workTypeId" filter value).
 */
public class LookTaskEvent {

    private String type;

    public LookTaskEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
