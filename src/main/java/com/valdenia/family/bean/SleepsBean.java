/*
 * Adds sleep start, wake and quality strings to BaseBean's fields; the times are kept as text and
 * never parsed or checked here.
 */
package com.valdenia.family.bean;

/** A sleep row: start and wake time (HH:mm) and quality text. */
public class SleepsBean extends BaseBean {
	private String startTime;
	private String wakeTime;
	private String quality;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getWakeTime() {
		return wakeTime;
	}

	public void setWakeTime(String wakeTime) {
		this.wakeTime = wakeTime;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}
}
