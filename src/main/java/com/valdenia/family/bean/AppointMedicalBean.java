/*
 * Plain holder for one medical-history entry tied to an appointment, with two int ids, a name and
 * two date strings, each read and written through a getter and setter that do no checks or
 * conversion.
 */
package com.valdenia.family.bean;

public class AppointMedicalBean {
	private int  idAppointmentMedical;
	private int  idAppointment;
	private String medicalName;
	/**
	 * Dates stay as the strings given, and nothing here parses them.
	 */
	private String createDate;
	private String updateDate;
	public int getIdAppointment() {
		return idAppointment;
	}
	public void setIdAppointment(int idAppointment) {
		this.idAppointment = idAppointment;
	}
	public int getIdAppointmentMedical() {
		return idAppointmentMedical;
	}
	public void setIdAppointmentMedical(int idAppointmentMedical) {
		this.idAppointmentMedical = idAppointmentMedical;
	}
	public String getMedicalName() {
		return medicalName;
	}
	public void setMedicalName(String medicalName) {
		this.medicalName = medicalName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	
}
