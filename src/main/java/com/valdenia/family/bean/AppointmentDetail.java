/*
 * Serializable record for an appointment with its ids, date, status and timestamps. Nested beans
 * hold doctor advice, report, visit details, patient card, doctor, condition description, a
 * drug-history list and the user's personal information. Unlike AppointmentBean, it has no split
 * time fields and no past-visit, allergy or illness lists, and it adds the users bean. All fields
 * are public, and the accessors pass references straight through.
 */
package com.valdenia.family.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentDetail implements Serializable {
	/**
	 * Ids are primitive ints, so an unset id reads as 0 rather than null.
	 */
	public int idAppointment;
	public int userId;
	public int idPatientCard;
	public int idDoctors;
	public String appointmentDate;// 就诊时间
	/**
	 * Stored as an int code; this class gives no meaning to its values.
	 */
	public int appointmentStatus;// 预约就诊状态
	public String createDate;
	public String updateDate;

	public DoctoradviceBean doctoradvice;// 医嘱信息
	public ReportResultBean clinicreport;// 报告单信息
	public AppointmentDetailBean appointmentdetails;// 受诊信息
	public VisitMangeBean patientcard;// 病历卡
	public VisitDoctorBean doctors; // 医生信息
	public ConditionDescBean diseasedesc;//问诊单病况描述信息
	/**
	 * This list and the one inside appointmentdetails are separate fields; nothing copies one into
	 * the other.
	 */
	public ArrayList<DrugAddBean> drughistoryList;//问诊单用药历史
	/**
	 * users is the one field that AppointmentBean does not have.
	 */
	public CreateauserBean users;//个人信息

	public ArrayList<DrugAddBean> getDrughistoryList() {
		return drughistoryList;
	}

	public void setDrughistoryList(ArrayList<DrugAddBean> drughistoryList) {
		this.drughistoryList = drughistoryList;
	}
	public CreateauserBean getUsers() {
		return users;
	}

	public void setUsers(CreateauserBean users) {
		this.users = users;
	}
	public int getIdAppointment() {
		return idAppointment;
	}

	public void setIdAppointment(int idAppointment) {
		this.idAppointment = idAppointment;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getIdPatientCard() {
		return idPatientCard;
	}

	public void setIdPatientCard(int idPatientCard) {
		this.idPatientCard = idPatientCard;
	}

	public int getIdDoctors() {
		return idDoctors;
	}

	public void setIdDoctors(int idDoctors) {
		this.idDoctors = idDoctors;
	}

	public String getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(String appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public int getAppointmentStatus() {
		return appointmentStatus;
	}

	public void setAppointmentStatus(int appointmentStatus) {
		this.appointmentStatus = appointmentStatus;
	}

	public AppointmentDetailBean getAppointmentdetails() {
		return appointmentdetails;
	}

	public void setAppointmentdetails(AppointmentDetailBean appointmentdetails) {
		this.appointmentdetails = appointmentdetails;
	}

	public VisitMangeBean getPatientcard() {
		return patientcard;
	}

	public void setPatientcard(VisitMangeBean patientcard) {
		this.patientcard = patientcard;
	}

	public VisitDoctorBean getDoctors() {
		return doctors;
	}

	public void setDoctors(VisitDoctorBean doctors) {
		this.doctors = doctors;
	}

	public ConditionDescBean getDiseasedesc() {
		return diseasedesc;
	}

	public void setDiseasedesc(ConditionDescBean diseasedesc) {
		this.diseasedesc = diseasedesc;
	}

	public ReportResultBean getClinicreport() {
		return clinicreport;
	}

	public void setClinicreport(ReportResultBean clinicreport) {
		this.clinicreport = clinicreport;
	}

	public DoctoradviceBean getDoctoradvice() {
		return doctoradvice;
	}

	public void setDoctoradvice(DoctoradviceBean doctoradvice) {
		this.doctoradvice = doctoradvice;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
