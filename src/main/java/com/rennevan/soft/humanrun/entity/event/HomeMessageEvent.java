package com.rennevan.soft.humanrun.entity.event;

import com.rennevan.soft.humanrun.entity.Message;

/**
 * Tells the home page that a pushed message arrived (MessageDispatcher), so it reloads its counts.
 * It carries the pushed message; receivers read its notifyId to cancel the notification.
 */
public class HomeMessageEvent {

    private Message message;

    public HomeMessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
