/*
 * Serializable, read-only activity name and URL; with no setters, the fields are filled only by
 * deserialization or reflection.
 */
package com.lanlavel.models;

import java.io.Serializable;

/**
 * 当前活动
 */
public class DeskActivitysInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String activityName;
	private String activityUrl;

	public String getActivityName() {
		return activityName;
	}

	public String getActivityUrl() {
		return activityUrl;
	}
}
