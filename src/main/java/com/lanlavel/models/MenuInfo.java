/*
 * Bean for one left-menu entry: a label, two int image values for plain and dark, and a selected
 * flag the caller toggles.
 */
package com.lanlavel.models;

/**
 * 左侧菜单项
 */
public class MenuInfo {

	private int meniId;
	private String menuName;
	/**
	 * Both image fields hold ints, not URL strings; what they refer to is up to the caller.
	 */
	private int imageUrl;
	private int imageDarkUrl;
	private boolean selected;

	public void setMeniId(int meniId) {
		this.meniId = meniId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(int imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageDarkUrl() {
		return imageDarkUrl;
	}

	public void setImageDarkUrl(int imageDarkUrl) {
		this.imageDarkUrl = imageDarkUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
