package com.rennevan.soft.humanrun.entity.event;

import com.rennevan.soft.humanrun.entity.Message;

/**
 * Tells the message list that a pushed message arrived, so it shows the new rows.
 * It carries the pushed message; receivers read its notifyId to cancel the notification.
 */
public class MessageListEvent {

    private Message message;

    public MessageListEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
