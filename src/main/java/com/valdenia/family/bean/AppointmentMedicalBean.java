/*
 * Plain holder for one medical-history entry tied to visit details. Both of its ids are kept as
 * strings, whereas AppointMedicalBean uses int ids and links to the appointment directly.
 */
package com.valdenia.family.bean;

public class AppointmentMedicalBean {
	private String idAppointmentMedical;
	private String idAppointmentDetails;
	private String medicalName;
	public String getIdAppointmentMedical() {
		return idAppointmentMedical;
	}
	public void setIdAppointmentMedical(String idAppointmentMedical) {
		this.idAppointmentMedical = idAppointmentMedical;
	}
	public String getIdAppointmentDetails() {
		return idAppointmentDetails;
	}
	public void setIdAppointmentDetails(String idAppointmentDetails) {
		this.idAppointmentDetails = idAppointmentDetails;
	}
	public String getMedicalName() {
		return medicalName;
	}
	public void setMedicalName(String medicalName) {
		this.medicalName = medicalName;
	}
}
