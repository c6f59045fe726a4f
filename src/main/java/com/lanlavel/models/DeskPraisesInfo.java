/*
 * Read-only pair of praised item type and id, both 0 until set.
 */
package com.lanlavel.models;

/**
 * 赞过的记录：type 1 校话、2 评论，resourceId 为其 id
 */
public class DeskPraisesInfo {

	private int type;
	private long resourceId;

	public int getType() {
		return type;
	}

	public long getResourceId() {
		return resourceId;
	}
}
