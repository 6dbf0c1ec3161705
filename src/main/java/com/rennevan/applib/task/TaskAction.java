package com.rennevan.applib.task;

/**
 * Stands in for the missing applib task step: the work of one step. It must end by calling
 * TaskQueue.next() (usually from a request callback) for the queue to go on.
 */
public interface TaskAction {
    void execute();
}
