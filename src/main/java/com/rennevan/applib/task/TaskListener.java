package com.rennevan.applib.task;

/**
 * Stands in for the missing applib queue listener: the queue started, moved to its next step,
 * finished its last step.
 */
public interface TaskListener {
    void onStart();

    void onProgress();

    void onFinish();
}
