/*
 * Serializable record of one work entry that ties a userId to a taskId. It holds ctime, interview
 * details, training contacts and times, work place and period, share texts and a status. Every
 * field is a String except status, an int paired with a separate statusName, and the two are set
 * independently with nothing keeping them in step. Times are kept as strings, so no date parsing
 * or ordering happens here.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

public class Work implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ctime;

	private String id;

	private String interviewAddr;

	private String interviewContacts;

	private String interviewPhone;

	private String interviewTime;

	private String shareContent;

	private String shareWords;

	/**
	 * A primitive int, so an unset status reads as 0 rather than null, unlike every other field
	 * here.
	 */
	private int status;

	/**
	 * Display text for the status, stored apart from the numeric code.
	 */
	private String statusName;

	private String taskId;

	private String taskName;

	private String trainContacts;

	/**
	 * trainEtime and trainStime are independent strings, with no ordering check between them.
	 */
	private String trainEtime;

	private String trainPhone;

	private String trainStime;

	/**
	 * userId and taskId are plain strings, and this class holds no reference to user or task
	 * objects.
	 */
	private String userId;

	private String workPeriod;

	private String workPlace;

	public String getCtime() {
		return ctime;
	}

	public String getId() {
		return id;
	}

	public String getInterviewAddr() {
		return interviewAddr;
	}

	public String getInterviewContacts() {
		return interviewContacts;
	}

	public String getInterviewPhone() {
		return interviewPhone;
	}

	public String getInterviewTime() {
		return interviewTime;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getShareWords() {
		return shareWords;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTrainContacts() {
		return trainContacts;
	}

	public String getTrainEtime() {
		return trainEtime;
	}

	public String getTrainPhone() {
		return trainPhone;
	}

	public String getTrainStime() {
		return trainStime;
	}

	public String getUserId() {
		return userId;
	}

	public String getWorkPeriod() {
		return workPeriod;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInterviewAddr(String interviewAddr) {
		this.interviewAddr = interviewAddr;
	}

	public void setInterviewContacts(String interviewContacts) {
		this.interviewContacts = interviewContacts;
	}

	public void setInterviewPhone(String interviewPhone) {
		this.interviewPhone = interviewPhone;
	}

	public void setInterviewTime(String interviewTime) {
		this.interviewTime = interviewTime;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareWords(String shareWords) {
		this.shareWords = shareWords;
	}

	/**
	 * Accepts any int, and no range of valid codes is enforced.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setTrainContacts(String trainContacts) {
		this.trainContacts = trainContacts;
	}

	public void setTrainEtime(String trainEtime) {
		this.trainEtime = trainEtime;
	}

	public void setTrainPhone(String trainPhone) {
		this.trainPhone = trainPhone;
	}

	public void setTrainStime(String trainStime) {
		this.trainStime = trainStime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWorkPeriod(String workPeriod) {
		this.workPeriod = workPeriod;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}
}
