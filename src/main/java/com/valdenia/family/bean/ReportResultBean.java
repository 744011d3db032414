/*
 * Holds one clinic report, meaning its ids, description and image list, with no logic tying these
 * together.
 */
package com.valdenia.family.bean;

import com.valdenia.family.adapter.ReportGridViewItem;

import java.util.ArrayList;

/**
 * Report record. Its ids are Integer, so they can be null, while imgCount is an int that defaults
 * to 0.
 */
public class ReportResultBean {
	private Integer idClinicReport;
	private Integer idAppointment;
	private String clinicDesc;
	/**
	 * Stored on its own and never recomputed from clinicreportimgs, so the two can disagree.
	 */
	private int imgCount;
	private ArrayList<ReportGridViewItem> clinicreportimgs;
	/**
	 * Returns the list object itself, so changes the caller makes show up in this bean; it is null
	 * until set.
	 */
	public ArrayList<ReportGridViewItem> getClinicreportimgs() {
		return clinicreportimgs;
	}
	public void setClinicreportimgs(ArrayList<ReportGridViewItem> clinicreportimgs) {
		this.clinicreportimgs = clinicreportimgs;
	}

	public int getImgCount() {
		return imgCount;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}

	public Integer getIdClinicReport() {
		return idClinicReport;
	}

	public void setIdClinicReport(Integer idClinicReport) {
		this.idClinicReport = idClinicReport;
	}

	public Integer getIdAppointment() {
		return idAppointment;
	}

	public void setIdAppointment(Integer idAppointment) {
		this.idAppointment = idAppointment;
	}

	public String getClinicDesc() {
		return clinicDesc;
	}

	public void setClinicDesc(String clinicDesc) {
		this.clinicDesc = clinicDesc;
	}

}
