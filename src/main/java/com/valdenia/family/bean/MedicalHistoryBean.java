/*
 * Holds one disease option for a selection list, keyed by an int id, with its selection state kept
 * in type.
 */
package com.valdenia.family.bean;

import java.io.Serializable;

/**
 * 疾病选项：type 1 未选 2 已选 3 手动添加
 */
public class MedicalHistoryBean implements Serializable {
	private int id;
	/**
	 * A new instance starts at 0, which is none of the listed codes, until setType is called.
	 */
	private int type;
	private String medicalName;// 既往病史/过敏名称
	private String familyMedicalName;// 家族病史名称

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMedicalName() {
		return medicalName;
	}

	public void setMedicalName(String medicalName) {
		this.medicalName = medicalName;
	}

	public String getFamilyMedicalName() {
		return familyMedicalName;
	}

	public void setFamilyMedicalName(String familyMedicalName) {
		this.familyMedicalName = familyMedicalName;
	}

}
