/*
 * Wraps one TaskAction; execute forwards to it, and a null action makes execute do nothing.
 */
package com.rennevan.applib.task;

/**
 * One step of a TaskQueue.
 */
public class Tasks {
    private TaskAction action;

    public Tasks(TaskAction action) {
        this.action = action;
    }

    public void execute() {
        if (action != null) {
            action.execute();
        }
    }
}
