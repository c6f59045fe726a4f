/*
 * Read-only notification bean; no field has a setter, and the primitive id, type and resourceid
 * read 0 when never set.
 */
package com.lanlavel.models;

/**
 * 通知：notifyType 100 新消息、101 我的关心、102 校话（resourceid 为校话 id）
 */
public class DeskNotificationInfo {

	private long id;
	private int notifyType;
	private String title;
	private String content;
	private long resourceid;

	public long getId() {
		return id;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getResourceid() {
		return resourceid;
	}
}
