/*
 * Bean for one watched name and how many posts mention it. All fields are boxed, so state and the
 * counts are null until set, and unboxing them unchecked throws NullPointerException; fadeSids is
 * the only field without a setter.
 */
package com.lanlavel.models;

/**
 * 我的关心：careName 关心的名字，fadeSids 提到该名字的校话 id，
 * fadeCount 总数，fadeNewCount 新增数，state 1 已设置 0 空位
 */
public class DeskCarersInfo {

	private Long id;
	private String careName;
	private Integer state;
	private Long fadeCount;
	private Long fadeNewCount;
	private String fadeSids;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getFadeCount() {
		return fadeCount;
	}

	public void setFadeCount(Long fadeCount) {
		this.fadeCount = fadeCount;
	}

	public Long getFadeNewCount() {
		return fadeNewCount;
	}

	public void setFadeNewCount(Long fadeNewCount) {
		this.fadeNewCount = fadeNewCount;
	}

	public String getFadeSids() {
		return fadeSids;
	}
}
