package com.rennevan.soft.humanrun.entity.event;

import com.rennevan.soft.humanrun.entity.Message;

/**
 * Tells the open qualification list that a pushed status update arrived.
 * It carries the pushed message; receivers read its notifyId to cancel the notification.
 */
public class QualificationEvent {

    private Message message;

    public QualificationEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
