/*
 * Serializable aggregate of the parts an index response is built from: a list of CorpInfo, a
 * TaskOverview, a TopAdNode and a UserOverview. Each is an independent reference that is stored
 * and returned as is, and none has a default, so any unset part reads as null.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;
import java.util.List;

public class IndexInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<CorpInfo> corpList;

	private TaskOverview taskOverview;

	private TopAdNode topAdNode;

	private UserOverview userOverview;

	public List<CorpInfo> getCorpList() {
		return corpList;
	}

	public TaskOverview getTaskOverview() {
		return taskOverview;
	}

	public TopAdNode getTopAdNode() {
		return topAdNode;
	}

	public UserOverview getUserOverview() {
		return userOverview;
	}

	public void setCorpList(List<CorpInfo> corpList) {
		this.corpList = corpList;
	}

	public void setTaskOverview(TaskOverview taskOverview) {
		this.taskOverview = taskOverview;
	}

	public void setTopAdNode(TopAdNode topAdNode) {
		this.topAdNode = topAdNode;
	}

	public void setUserOverview(UserOverview userOverview) {
		this.userOverview = userOverview;
	}
}
