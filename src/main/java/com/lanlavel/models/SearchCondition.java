/*
 * Paging condition turned into request parameters by toMap.
 */
package com.lanlavel.models;

import java.util.HashMap;
import java.util.Map;

/**
 * 分页查询条件：start 已加载条数，limit 每页条数（-1 为不限），
 * startId 取比它新的记录，endId 取比它旧的记录（0 为不限）
 */
public class SearchCondition {

	private int start;
	private int limit;
	private int startId;
	private int endId;

	public SearchCondition() {
	}

	public SearchCondition(int start, int limit, int startId, int endId) {
		this.start = start;
		this.limit = limit;
		this.startId = startId;
		this.endId = endId;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setEndId(int endId) {
		this.endId = endId;
	}

	/**
	 * Keys startid and endid are lowercase unlike the fields, values go in as boxed Integers, and
	 * a condition made with the empty constructor maps all four keys to 0, so limit is 0, not -1.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("limit", limit);
		map.put("startid", startId);
		map.put("endid", endId);
		return map;
	}
}
