package com.rennevan.soft.humanrun.entity.event;

import com.rennevan.soft.humanrun.entity.Message;

/**
 * Tells the open user info screens that a pushed real-name status update arrived.
 * It carries the pushed message; receivers read its notifyId to cancel the notification.
 */
public class UserInfoDetailEvent {

    private Message message;

    public UserInfoDetailEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
