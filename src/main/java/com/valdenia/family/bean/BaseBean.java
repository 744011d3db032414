/*
 * Common fields of local health record rows, extended by the blood pressure, blood sugar and chart
 * beans.
 */
package com.valdenia.family.bean;

/** A health record row of the local database: owner, sync status (0 not uploaded, 1 synced) and dates. */
public class BaseBean {
	private String user_id;
	/**
	 * A new object starts at 0, the not-uploaded state.
	 */
	private int status;
	/**
	 * Dates are kept as text; no format is enforced here.
	 */
	private String create_date;
	private String update_date;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}
}
