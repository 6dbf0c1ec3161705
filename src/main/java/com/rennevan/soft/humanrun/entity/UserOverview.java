/*
 * Serializable group of six ItemInfo references for a user summary: income, laborPosition,
 * message, task, userPic and work. Each field is independent, is set and returned by reference,
 * and is null until set.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

public class UserOverview implements Serializable {
    private static final long serialVersionUID = 1L;

    private ItemInfo income;

    private ItemInfo laborPosition;

    private ItemInfo message;

    private ItemInfo task;

    /**
     * userPic is an ItemInfo like the others rather than an image or a string, so what it holds
     * depends on how that ItemInfo is filled.
     */
    private ItemInfo userPic;

    private ItemInfo work;

    public ItemInfo getIncome() {
        return income;
    }

    public ItemInfo getLaborPosition() {
        return laborPosition;
    }

    public ItemInfo getMessage() {
        return message;
    }

    public ItemInfo getTask() {
        return task;
    }

    public ItemInfo getUserPic() {
        return userPic;
    }

    public ItemInfo getWork() {
        return work;
    }

    public void setIncome(ItemInfo income) {
        this.income = income;
    }

    public void setLaborPosition(ItemInfo laborPosition) {
        this.laborPosition = laborPosition;
    }

    public void setMessage(ItemInfo message) {
        this.message = message;
    }

    public void setTask(ItemInfo task) {
        this.task = task;
    }

    public void setUserPic(ItemInfo userPic) {
        this.userPic = userPic;
    }

    public void setWork(ItemInfo work) {
        this.work = work;
    }

}
