/*
 * Serializable bean for one school the user joined: school, type code, entrance year, college and
 * location names, plus a post count. Ids and codes are boxed, so null stays distinct from 0, and
 * schoolType uses the codes SchoolType converts. The location names, collegeName and secretCount
 * have getters only.
 */
package com.lanlavel.models;

import java.io.Serializable;

/**
 * 我加入的学校：学校、类型、入学年份、院系（无院系为 0），secretCount 该校校话数
 */
public class DeskMyschoolsInfo implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long schoolId;
	private String schoolName;
	private Integer schoolType;
	private Integer entrance;
	private Long collegeId;
	private String collegeName;
	private String provinceName;
	private String cityName;
	private String areaName;
	/**
	 * Primitive, so it reads 0 when absent.
	 */
	private int secretCount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public Integer getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(Integer schoolType) {
		this.schoolType = schoolType;
	}

	public Integer getEntrance() {
		return entrance;
	}

	public void setEntrance(Integer entrance) {
		this.entrance = entrance;
	}

	public Long getCollegeId() {
		return collegeId;
	}

	public void setCollegeId(Long collegeId) {
		this.collegeId = collegeId;
	}

	public String getCollegeName() {
		return collegeName;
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

	public int getSecretCount() {
		return secretCount;
	}
}
