/*
 * Holds the date title of one history day.
 */
package com.valdenia.family.activity.personinfo.chart.timeline;

/** A history day header ("yyyy-MM-dd"). */
public class TitleModel {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
