/*
 * Serializable holder for one ShareInfo under taskShare, read and replaced only through its getter
 * and setter, with no default value.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

public class ConfigInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private ShareInfo taskShare;

	public ShareInfo getTaskShare() {
		return taskShare;
	}

	public void setTaskShare(ShareInfo taskShare) {
		this.taskShare = taskShare;
	}



}
