/*
 * Read-only setting bean; the four string fields have only getters and no constructor sets them,
 * so they stay null unless filled by reflection.
 */
package com.lanlavel.models;

/**
 * 系统设置（升级信息）：sysName 版本名，sysValue 说明，sysMark1 下载地址，sysMark2 文件大小
 */
public class DeskSettingInfo {

	private String sysName;
	private String sysValue;
	private String sysMark1;
	private String sysMark2;

	public String getSysName() {
		return sysName;
	}

	public String getSysValue() {
		return sysValue;
	}

	public String getSysMark1() {
		return sysMark1;
	}

	public String getSysMark2() {
		return sysMark2;
	}
}
