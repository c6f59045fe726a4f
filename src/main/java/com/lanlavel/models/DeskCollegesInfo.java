/*
 * College bean with a primitive id, which reads 0 until set, and a name.
 */
package com.lanlavel.models;

/**
 * 学院（院系）
 */
public class DeskCollegesInfo {

	private long id;
	private String collegeName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}
}
