/*
 * Comment bean in which only praiseCount and state have setters, so likes and removal can be
 * changed in place while the other fields stay as loaded.
 */
package com.lanlavel.models;

/**
 * 评论：floorStep 楼层，state 0 为已删除或被举报
 */
public class DeskCommentsInfo {

	private long id;
	/**
	 * Boxed, so the author id may be null, unlike the primitive comment id.
	 */
	private Long createUid;
	private String content;
	private String createDateStr;
	private int floorStep;
	private String uheader;
	private int praiseCount;
	private int state;

	public long getId() {
		return id;
	}

	public Long getCreateUid() {
		return createUid;
	}

	public String getContent() {
		return content;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public int getFloorStep() {
		return floorStep;
	}

	public String getUheader() {
		return uheader;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
