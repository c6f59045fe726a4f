/*
 * Post bean that doubles as a query filter: the location, school, type, entrance and college
 * fields narrow a search, while the rest carry author and deskmate names, text, action media,
 * colors, counts and a praise flag. Counters, praise and state have setters, so they can be
 * changed in place after loading.
 */
package com.lanlavel.models;

import java.io.Serializable;

/**
 * 校话；也作查询条件（学校、类型、入学年份、院系、我的学校等为空则不限）。
 * state 0 为已删除或被举报，textcolor 首位为深色标记、其余为颜色，
 * isColor 时 actionBgurl 为背景色（不带#）
 */
public class DeskSecretsInfo implements Serializable {

	/**
	 * Changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Read-only id; the tests read it back from an instance passed whole as an Intent extra, which
	 * Serializable allows.
	 */
	private Long id;
	/**
	 * The filter fields below are boxed so each can be left null; the province, city and area ids
	 * have no setters.
	 */
	private Long myschoolId;
	private Long provinceId;
	private Long cityId;
	private Long areaId;
	private Long schoolId;
	private String schoolName;
	/**
	 * Code as SchoolType produces it: 1 to 6 for known names, 0 for an unknown one.
	 */
	private Integer schoolType;
	private Integer entrance;
	private Long collegeId;
	private String collegeName;
	private Long createUid;
	private Long createMemberId;
	private String createName;
	private String deskmateName;
	private String whisper;
	private String message;
	private int actionType;
	private String actionUrl;
	private String actionBgurl;
	/**
	 * Read through getIsColor; no setter exists, so it stays false unless deserialization or
	 * reflection sets it.
	 */
	private boolean isColor;
	private String textcolor;
	private int commentCount;
	private int praiseCount;
	private boolean praise;
	/**
	 * Boxed, so an unset state is null, not 0.
	 */
	private Integer state;

	public Long getId() {
		return id;
	}

	public Long getMyschoolId() {
		return myschoolId;
	}

	public void setMyschoolId(Long myschoolId) {
		this.myschoolId = myschoolId;
	}

	public Long getProvinceId() {
		return provinceId;
	}

	public Long getCityId() {
		return cityId;
	}

	public Long getAreaId() {
		return areaId;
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

	public Long getCreateUid() {
		return createUid;
	}

	public void setCreateUid(Long createUid) {
		this.createUid = createUid;
	}

	public void setCreateMemberId(Long createMemberId) {
		this.createMemberId = createMemberId;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getDeskmateName() {
		return deskmateName;
	}

	public void setDeskmateName(String deskmateName) {
		this.deskmateName = deskmateName;
	}

	public String getWhisper() {
		return whisper;
	}

	public void setWhisper(String whisper) {
		this.whisper = whisper;
	}

	public String getMessage() {
		return message;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getActionBgurl() {
		return actionBgurl;
	}

	public boolean getIsColor() {
		return isColor;
	}

	public String getTextcolor() {
		return textcolor;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}
}
