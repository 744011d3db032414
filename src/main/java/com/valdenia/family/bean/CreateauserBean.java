/*
 * User profile with past, family and allergy history lists. Plain getters and setters, with some
 * fields write-only or read-only. Serializable, so every value it holds must be Serializable too
 * for the object to be written.
 */
package com.valdenia.family.bean;

import java.util.List;
import java.io.Serializable;

/**
 * 用户信息：注册、登录、个人资料的返回体（Gson 按字段名解析）
 */
public class CreateauserBean implements Serializable {
	private int id;
	private String nickName;// 昵称
	private int status;// 1 可登录 2 家人创建的账号
	private String phone;
	/**
	 * Write-only here: it has a setter and no getter.
	 */
	private String password;
	private String headImg;// 头像地址
	/**
	 * Setter only, like password.
	 */
	private String headImgCode;
	private int gender;// 1 男 2 女
	private String birthday;
	private int height;// 身高（厘米）
	private String isSmoker;// 1 有 2 无
	/**
	 * Boxed, so unlike the other numbers it can be null.
	 */
	private Integer create_by;// 创建者 id
	/**
	 * Setter only.
	 */
	private String relationship_creater;
	/**
	 * May be null when none were filled in; readers should check before iterating.
	 */
	private List<UserMapPastBean> usermappastmedicals;// 既往病史
	private List<UserMapFamilyBean> usermapfamilymedicals;// 家族病史
	/**
	 * Getter only; no setter sets this list.
	 */
	private List<AllergyBean> userallergyhistories;// 过敏史

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setHeadImgCode(String headImgCode) {
		this.headImgCode = headImgCode;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getIsSmoker() {
		return isSmoker;
	}

	public void setIsSmoker(String isSmoker) {
		this.isSmoker = isSmoker;
	}

	public Integer getCreate_by() {
		return create_by;
	}

	public void setCreate_by(Integer create_by) {
		this.create_by = create_by;
	}

	public void setRelationship_creater(String relationship_creater) {
		this.relationship_creater = relationship_creater;
	}

	public List<UserMapPastBean> getUsermappastmedicals() {
		return usermappastmedicals;
	}

	public void setUsermappastmedicals(List<UserMapPastBean> usermappastmedicals) {
		this.usermappastmedicals = usermappastmedicals;
	}

	public List<UserMapFamilyBean> getUsermapfamilymedicals() {
		return usermapfamilymedicals;
	}

	public void setUsermapfamilymedicals(List<UserMapFamilyBean> usermapfamilymedicals) {
		this.usermapfamilymedicals = usermapfamilymedicals;
	}

	public List<AllergyBean> getUserallergyhistories() {
		return userallergyhistories;
	}

}
