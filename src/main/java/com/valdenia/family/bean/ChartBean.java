/*
 * Adds one text value to a BaseBean row.
 */
package com.valdenia.family.bean;

/** A steps or mood row: the value is kept in data. */
public class ChartBean extends BaseBean {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
