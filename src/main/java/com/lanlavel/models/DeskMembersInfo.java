/*
 * User bean; the boxed id is null until set, and username and password are read-only.
 */
package com.lanlavel.models;

/**
 * 用户
 */
public class DeskMembersInfo {

	private Long id;
	private String username;
	private String password;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
