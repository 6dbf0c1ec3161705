package com.rennevan.soft.humanrun.entity.event;

import com.rennevan.soft.humanrun.entity.Message;

/**
 * Tells the open order detail screen that a pushed message about its order arrived.
 * It carries the pushed message; receivers read its notifyId to cancel the notification.
 */
public class MyTaskInfoDetailEvent {

    private Message message;

    public MyTaskInfoDetailEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
