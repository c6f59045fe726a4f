/*
 * Converts between type names and codes through one fixed array.
 */
package com.lanlavel.models;

/**
 * 学校类型：名称（与 array/schooltype 一致）与编码互转，编码为名称序号+1。
 * 大学(1)、研究生(6)有院系
 */
public class SchoolType {

	private static final String[] NAMES = { "大学", "高中", "初中", "小学", "中专", "研究生" };

	/** 名称转编码，未知名称为 0 */
	public static int getSchoolType(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			// Calling equals on the array entry means a null name returns 0 instead of throwing.
			if (NAMES[i].equals(name))
				return i + 1;
		}
		return 0;
	}

	/** 编码转名称，未知编码为空串 */
	public static String converSchoolType(int type) {
		if (type < 1 || type > NAMES.length)
			return "";
		return NAMES[type - 1];
	}

	/** 查学校时的学校库类型：研究生读的是大学 */
	public static int getDataType(int type) {
		return type == 6 ? 1 : type;
	}
}
