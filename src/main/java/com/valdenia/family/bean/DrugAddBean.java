/*
 * Describes one drug-history entry. It holds the owner's id as a string, the entry id, the name,
 * prompt text, usage method, quantity as text, a status code, a list of image beans and a
 * selection flag. Fields are public and also have accessors that return the stored references.
 */
package com.valdenia.family.bean;

import java.util.ArrayList;

public class DrugAddBean {
	/**
	 * A String here, while the appointment beans hold user ids as int.
	 */
	public String userId;
	public int idDrugHistory;
	public String drugName;
	public String prompt;
	public String useMethod;
	public int drugHistoryStatus;
	/**
	 * Kept as text, so no unit or numeric form is enforced.
	 */
	public String drugQuantity;
	public ArrayList<DrugAddImageListBean> drughistoryimgsList;
	/**
	 * The selection state lives on the bean itself, so every view sharing this instance sees the
	 * same value.
	 */
	public boolean isSelected;//是否选中

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getUseMethod() {
		return useMethod;
	}

	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}

	public String getDrugQuantity() {
		return drugQuantity;
	}

	public void setDrugQuantity(String drugQuantity) {
		this.drugQuantity = drugQuantity;
	}
	public int getIdDrugHistory() {
		return idDrugHistory;
	}

	public void setIdDrugHistory(int idDrugHistory) {
		this.idDrugHistory = idDrugHistory;
	}

	public int getDrugHistoryStatus() {
		return drugHistoryStatus;
	}

	public void setDrugHistoryStatus(int drugHistoryStatus) {
		this.drugHistoryStatus = drugHistoryStatus;
	}

	public ArrayList<DrugAddImageListBean> getDrughistoryimgsList() {
		return drughistoryimgsList;
	}

	public void setDrughistoryimgsList(
			ArrayList<DrugAddImageListBean> drughistoryimgsList) {
		this.drughistoryimgsList = drughistoryimgsList;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	
}
