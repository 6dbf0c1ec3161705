package com.rennevan.soft.humanrun.entity.event;

/**
 * The user info load at start-up or after login has
 * ended; success tells whether it worked.
 */
public class UserInfoEvent {

    private boolean success;

    public UserInfoEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
