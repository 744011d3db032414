/*
 * Holds one feed row ready to show: the constructor fixes who recorded it and when, and the
 * setters then fill only the reading fields for that row's kind. Fields for other kinds keep their
 * defaults, 0 for the ints and steps and null for the strings. A reader must therefore pick fields
 * by messageId rather than by which ones look empty.
 */
package com.valdenia.family.bean;

/**
 * 家庭动态列表的一行：记录人、时间和按类型整理好的读数、结论文字与底色。
 */
public class FamilyMember {

	private int userId;
	private int createBy;
	/**
	 * Selects the record kind, and so which reading fields below were filled; it has no setter, so
	 * it cannot change after construction.
	 */
	private int messageId;
	private String nickName;
	private String date;
	private String time;
	private String headImg;
	private String message;
	private int highPressure;
	private int lowPressure;
	private int pulse;
	private String bloodSugarsValue;
	private int conditions;
	private int mood;
	private int moodImage;
	/**
	 * A single text in place of the separate start and wake times that FamilyNumber.IndexObject
	 * carries.
	 */
	private String duration;
	/**
	 * A double, the same type steps has in FamilyNumber.IndexObject.
	 */
	private double steps;
	private String weight;
	private String bmi;
	private int colorResource;
	private String content;

	/**
	 * Takes every identity field at once; these seven have getters only, while all reading fields
	 * start empty and are set afterwards.
	 */
	public FamilyMember(int userId, int createBy, int messageId, String nickName, String date, String time,
			String headImg) {
		this.userId = userId;
		this.createBy = createBy;
		this.messageId = messageId;
		this.nickName = nickName;
		this.date = date;
		this.time = time;
		this.headImg = headImg;
	}

	public int getUserId() {
		return userId;
	}

	public int getCreateBy() {
		return createBy;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getHighPressure() {
		return highPressure;
	}

	public void setHighPressure(int highPressure) {
		this.highPressure = highPressure;
	}

	public int getLowPressure() {
		return lowPressure;
	}

	public void setLowPressure(int lowPressure) {
		this.lowPressure = lowPressure;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public String getBloodSugarsValue() {
		return bloodSugarsValue;
	}

	public void setBloodSugarsValue(String bloodSugarsValue) {
		this.bloodSugarsValue = bloodSugarsValue;
	}

	public int getConditions() {
		return conditions;
	}

	public void setConditions(int conditions) {
		this.conditions = conditions;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public int getMoodImage() {
		return moodImage;
	}

	public void setMoodImage(int moodImage) {
		this.moodImage = moodImage;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public double getSteps() {
		return steps;
	}

	public void setSteps(double steps) {
		this.steps = steps;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public int getColorResource() {
		return colorResource;
	}

	public void setColorResource(int colorResource) {
		this.colorResource = colorResource;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
