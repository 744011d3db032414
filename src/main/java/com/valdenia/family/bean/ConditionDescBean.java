/*
 * Holds the condition description for one appointment: its ids, a text description, a treatment
 * reason, a list of GridViewItem images and an image count, all behind plain accessors with no
 * checks.
 */
package com.valdenia.family.bean;

import com.valdenia.family.adapter.GridViewItem;

import java.util.ArrayList;

public class ConditionDescBean {

	/**
	 * Primitive ids default to 0 when unset.
	 */
	private int idDiseaseDesc;
	private int idAppointment;
	private String diseaseDesc;
	private String treatmentReason;
	private ArrayList<GridViewItem> diseasedescimgs;
	/**
	 * Stored apart from diseasedescimgs. Setting the list does not change the count, so callers
	 * must keep the two consistent.
	 */
	private int imgCount;

	public String getTreatmentReason() {
		return treatmentReason;
	}

	public void setTreatmentReason(String treatmentReason) {
		this.treatmentReason = treatmentReason;
	}

	public int getIdAppointment() {
		return idAppointment;
	}

	public void setIdAppointment(int idAppointment) {
		this.idAppointment = idAppointment;
	}

	public int getIdDiseaseDesc() {
		return idDiseaseDesc;
	}

	public void setIdDiseaseDesc(int idDiseaseDesc) {
		this.idDiseaseDesc = idDiseaseDesc;
	}

	public String getDiseaseDesc() {
		return diseaseDesc;
	}

	public void setDiseaseDesc(String diseaseDesc) {
		this.diseaseDesc = diseaseDesc;
	}

	public ArrayList<GridViewItem> getDiseasedescimgs() {
		return diseasedescimgs;
	}

	public void setDiseasedescimgs(ArrayList<GridViewItem> diseasedescimgs) {
		this.diseasedescimgs = diseasedescimgs;
	}

	public int getImgCount() {
		return imgCount;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}

}
