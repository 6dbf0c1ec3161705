package com.rennevan.applib.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its steps one after another. start() runs
 * step 0; each step calls next() when it is done, which runs the following step, or after the
 * last one marks the queue completed and calls onFinish.
 */
public class TaskQueue {
    private List<Tasks> tasks = new ArrayList<Tasks>();
    private TaskListener listener;
    private int currentIndex;
    private boolean completed;

    public TaskQueue() {
    }

    public TaskQueue(TaskListener listener) {
        this.listener = listener;
    }

    public void add(Tasks task) {
        tasks.add(task);
    }

    public void start() {
        currentIndex = 0;
        completed = false;
        if (listener != null) {
            listener.onStart();
        }
        run();
    }

    public void next() {
        if (completed) {
            return;
        }
        currentIndex++;
        if (listener != null && currentIndex < tasks.size()) {
            listener.onProgress();
        }
        run();
    }

    public void reset() {
        currentIndex = 0;
        completed = false;
    }

    /**
     * The step in progress (equal to the step count once completed).
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isCompleted() {
        return completed;
    }

    private void run() {
        if (currentIndex < tasks.size()) {
            tasks.get(currentIndex).execute();
        } else {
            completed = true;
            if (listener != null) {
                listener.onFinish();
            }
        }
    }
}
