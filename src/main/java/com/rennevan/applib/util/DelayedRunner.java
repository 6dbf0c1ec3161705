package com.rennevan.applib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay.
 */
public class DelayedRunner {
    private Handler handler = new Handler(Looper.getMainLooper());

    public void postDelayed(final Task task, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, delayMillis);
    }

    public interface Task {
        void run();
    }
}
