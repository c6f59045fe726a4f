/*
 * Bean for one share target shown in a list: a numeric id, display name, an app's package and
 * launch names, and its icon.
 */
package com.lanlavel.models;

import android.graphics.drawable.Drawable;

/**
 * 分享方式：shareId 1000 短信、1001 微信朋友圈、1003 微信好友、1005 更多分享、999 系统应用
 */
public class ShareInfo {

	private int shareId;
	private String shareName;
	private String packName;
	private String luanchName;
	/**
	 * Holds the loaded icon object itself rather than an id, so callers set an already loaded
	 * Drawable.
	 */
	private Drawable appIcon;

	public int getShareId() {
		return shareId;
	}

	public void setShareId(int shareId) {
		this.shareId = shareId;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getLuanchName() {
		return luanchName;
	}

	public void setLuanchName(String luanchName) {
		this.luanchName = luanchName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
