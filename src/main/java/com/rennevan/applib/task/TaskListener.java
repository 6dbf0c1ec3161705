package com.rennevan.applib.task;

/**
 * Listens to a TaskQueue: the queue started, moved to its next step,
 * finished its last step.
 */
public interface TaskListener {
    void onStart();

    void onProgress();

    void onFinish();
}
