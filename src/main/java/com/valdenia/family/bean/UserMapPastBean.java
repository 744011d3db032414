/*
 * Links one user to one past-history entry by int ids; id has a getter but no setter, so it can
 * only arrive by writing the field directly.
 */
package com.valdenia.family.bean;

import java.io.Serializable;

/**
 * 个人既往病史：type 1 目录中的疾病(pastmedicalId) 2 手动填写(pastmedicalname)
 */
public class UserMapPastBean implements Serializable {
	private int id;
	private int userId;
	/**
	 * 0 until set, which is neither code.
	 */
	private int type;
	private int pastmedicalId;
	private String pastmedicalname;
	/**
	 * Being transient, it is also dropped by Java serialization, so a deserialized copy always
	 * reads false.
	 */
	private transient boolean isSelectd;// 关联病史界面的勾选状态，不上传

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPastmedicalId() {
		return pastmedicalId;
	}

	public void setPastmedicalId(int pastmedicalId) {
		this.pastmedicalId = pastmedicalId;
	}

	public String getPastmedicalname() {
		return pastmedicalname;
	}

	public void setPastmedicalname(String pastmedicalname) {
		this.pastmedicalname = pastmedicalname;
	}

	public boolean getIsSelectd() {
		return isSelectd;
	}

	public void setIsSelectd(boolean isSelectd) {
		this.isSelectd = isSelectd;
	}

}
