package com.rennevan.applib.task;

/**
 * The work of one step. It must end by calling
 * TaskQueue.next() (usually from a request callback) for the queue to go on.
 */
public interface TaskAction {
    void execute();
}
