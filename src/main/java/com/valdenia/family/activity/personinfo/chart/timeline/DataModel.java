/*
 * Holds one timeline row: its time, the texts to show and two resource ids for the marker and the
 * result colour, all set through plain setters.
 */
package com.valdenia.family.activity.personinfo.chart.timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a history day: its time ("HH:mm"), the texts shown in the row (the last one is the
 * result), the marker drawable and the result text colour (resource ids).
 */
public class DataModel {
	/**
	 * setContent accepts only an ArrayList, while readers get it back as a List.
	 */
	private List<String> content;
	private String time;
	private int imageColor;
	private int textColor;

	public List<String> getContent() {
		return content;
	}

	public void setContent(ArrayList<String> content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getImageColor() {
		return imageColor;
	}

	public void setImageColor(int imageColor) {
		this.imageColor = imageColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
