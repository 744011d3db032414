/*
 * One image attached to a drug-history entry: its own id, the id of the entry it belongs to, the
 * image URL string and a flag.
 */
package com.valdenia.family.bean;

public class DrugAddImageListBean {
	public int idDrugHistoryImgs;
	public int idDrugHistory;
	public String drugImgUrl;
	/**
	 * A plain flag with accessors; nothing here derives it from drugImgUrl.
	 */
	public boolean urlContains;

	
	public boolean getUrlContains() {
		return urlContains;
	}
	public void setUrlContains(boolean urlContains) {
		this.urlContains = urlContains;
	}
	public int getIdDrugHistoryImgs() {
		return idDrugHistoryImgs;
	}
	public void setIdDrugHistoryImgs(int idDrugHistoryImgs) {
		this.idDrugHistoryImgs = idDrugHistoryImgs;
	}
	public int getIdDrugHistory() {
		return idDrugHistory;
	}
	public void setIdDrugHistory(int idDrugHistory) {
		this.idDrugHistory = idDrugHistory;
	}
	public String getDrugImgUrl() {
		return drugImgUrl;
	}
	public void setDrugImgUrl(String drugImgUrl) {
		this.drugImgUrl = drugImgUrl;
	}

	
}
