/*
 * Mirrors one feed record as received: identity fields plus a nested IndexObject of readings, with
 * no setters anywhere, so values come only from whatever writes the fields directly.
 */
package com.valdenia.family.bean;

/**
 * 家庭动态中的一条健康记录（服务器原样）；messageId：1 血压 2 血糖 3 心情 4 睡眠 5 步数 6 体重。
 */
public class FamilyNumber {

	private int userId;
	private int createBy;
	/**
	 * Public as well as exposed by a getter, so it can be read either way; an unwritten value
	 * reads as 0.
	 */
	public int messageId;
	private String nickName;
	private String date;
	private String time;
	private String headImg;
	/**
	 * Stays null if the field was never written, so check it before asking for readings.
	 */
	private IndexObject indexObject;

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

	public IndexObject getIndexObject() {
		return indexObject;
	}

	/** 各类指标的读数，只有本类记录的字段有值。 */
	public static class IndexObject {
		/**
		 * Fields that were not written stay at 0, 0.0 or null, so a 0 here cannot be told apart
		 * from an absent reading.
		 */
		private int highPressure;
		private int lowPressure;
		private int pulse;
		private int conditions;
		private String bloodSugarsValue;
		private int mood;
		private String startTime;
		private String wakeTime;
		private double steps;
		private String weight;
		private String bmi;

		public int getHighPressure() {
			return highPressure;
		}

		public int getLowPressure() {
			return lowPressure;
		}

		public int getPulse() {
			return pulse;
		}

		public int getConditions() {
			return conditions;
		}

		public String getBloodSugarsValue() {
			return bloodSugarsValue;
		}

		public int getMood() {
			return mood;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getWakeTime() {
			return wakeTime;
		}

		public double getSteps() {
			return steps;
		}

		public String getWeight() {
			return weight;
		}

		public String getBmi() {
			return bmi;
		}
	}
}
