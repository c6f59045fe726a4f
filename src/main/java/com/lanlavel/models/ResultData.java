/*
 * Result envelope with a boxed state and an untyped msg that callers cast to what they expect.
 */
package com.lanlavel.models;

/**
 * 接口返回结果：state 1 成功，msg 为数据；state 0 失败，msg 为提示文字
 */
public class ResultData {

	private Integer state;
	private Object msg;

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Object getMsg() {
		return msg;
	}

	public void setMsg(Object msg) {
		this.msg = msg;
	}

	/**
	 * Sets both fields and returns this, so a result is built and returned in one expression.
	 */
	public ResultData SetResult(int state, Object msg) {
		this.state = state;
		this.msg = msg;
		return this;
	}
}
