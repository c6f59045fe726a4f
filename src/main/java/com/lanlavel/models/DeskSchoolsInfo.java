/*
 * Read-only school bean: a primitive id that reads 0 until set, the name, and province, city and
 * area names.
 */
package com.lanlavel.models;

/**
 * 学校
 */
public class DeskSchoolsInfo {

	private long id;
	private String schoolName;
	private String provinceName;
	private String cityName;
	private String areaName;

	public long getId() {
		return id;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAreaName() {
		return areaName;
	}
}
