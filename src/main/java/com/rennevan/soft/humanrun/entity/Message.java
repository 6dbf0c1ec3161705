/*
 * Mutable message record: every server field is a string with a getter and setter, so the same
 * class serves list rows parsed from JSON and push payloads built or edited in code. The two int
 * fields are local bookkeeping. They start at 0 until set, so a caller cannot tell an unset id
 * from a real id of 0.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * A message from the message list or a push payload
 * (same JSON keys as the fields). saveId is the local database row id and notifyId the id of the
 * shown notification; neither comes from the server.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Server id as text, separate from the local saveId.
     */
    private String id;
    /**
     * type is the raw code and typeName its text form; compare type with equals, which is false
     * for a null value.
     */
    private String type;
    private String typeName;
    private String title;
    private String content;
    /**
     * Creation time kept exactly as sent; callers parse it before formatting.
     */
    private String ctime;
    private String messageNo;
    /**
     * Raw status code, with statusName as its text form; a setter exists so the status can be
     * changed locally.
     */
    private String status;
    private String statusName;
    /**
     * taskId and orderId are plain strings copied from the payload; either may be null when the
     * message has no such link.
     */
    private String taskId;
    private String orderId;
    private String userId;
    /**
     * Link string from the payload, stored unchanged.
     */
    private String url;
    private int saveId;
    /**
     * Android's NotificationManager cancels or updates a notification by its int id, so this must
     * hold the same value the notification was posted with.
     */
    private int notifyId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(String messageNo) {
        this.messageNo = messageNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSaveId(int saveId) {
        this.saveId = saveId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    /**
     * Set after the notification is posted; until then getNotifyId returns 0.
     */
    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }
}
