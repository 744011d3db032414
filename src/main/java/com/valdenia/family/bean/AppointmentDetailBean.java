/*
 * Serializable holder for the visit-detail part of an appointment. It holds its own id, the owning
 * appointment's id, an int treatment type, a free-text reason, and lists of past medical visits
 * and drug history. The accessors pass values straight through.
 */
package com.valdenia.family.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentDetailBean implements Serializable{
	public int idAppointmentDetails; 
	/**
	 * Links back to the appointment that nests this bean; nothing here checks that the two ids
	 * match.
	 */
	public int idAppointment;
	public int treatmentType;
	public String treatmentReason;
	/**
	 * Both lists start null, so readers must check them before iterating.
	 */
	public ArrayList<AppointMedicalBean> appointmentmedicalList;//问诊单既往就诊史
	public ArrayList<DrugAddBean> drughistoryList;//问诊单用药历史
	public int getIdAppointmentDetails() {
		return idAppointmentDetails;
	}
	public void setIdAppointmentDetails(int idAppointmentDetails) {
		this.idAppointmentDetails = idAppointmentDetails;
	}
	public int getIdAppointment() {
		return idAppointment;
	}
	public void setIdAppointment(int idAppointment) {
		this.idAppointment = idAppointment;
	}
	public int getTreatmentType() {
		return treatmentType;
	}
	public void setTreatmentType(int treatmentType) {
		this.treatmentType = treatmentType;
	}
	public String getTreatmentReason() {
		return treatmentReason;
	}
	public void setTreatmentReason(String treatmentReason) {
		this.treatmentReason = treatmentReason;
	}
	public ArrayList<AppointMedicalBean> getAppointmentmedicalList() {
		return appointmentmedicalList;
	}
	public void setAppointmentmedicalList(
			ArrayList<AppointMedicalBean> appointmentmedicalList) {
		this.appointmentmedicalList = appointmentmedicalList;
	}
	public ArrayList<DrugAddBean> getDrughistoryList() {
		return drughistoryList;
	}
	public void setDrughistoryList(ArrayList<DrugAddBean> drughistoryList) {
		this.drughistoryList = drughistoryList;
	}
	
	
}
