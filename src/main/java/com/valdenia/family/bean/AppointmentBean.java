/*
 * Serializable record for one appointment. Flat fields hold its ids, status and visit date and
 * time. Nested beans hold doctor advice, report, visit details, patient card, doctor and condition
 * description. Lists hold past visits, drug history, allergies, past illnesses and family
 * illnesses. Fields are public, and the getters and setters store and return the same references
 * without copying. The four-argument constructor fills only the split time strings and the patient
 * card, and every other field keeps its default.
 */
package com.valdenia.family.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppointmentBean implements Serializable {
	/**
	 * This treatmentType is separate from the one in AppointmentDetailBean, and setting either
	 * leaves the other unchanged.
	 */
	public int treatmentType;
	public int idAppointment;
	public int idDoctors;
	public int idPatientCard;
	public int userId;
	/**
	 * appointmentDate is one string, while time, date and dayofWeek each hold a part. Setting one
	 * of them does not update the others.
	 */
	public String appointmentDate;// 就诊时间
	public String time;// 就诊时间时间
	public String date;// 就诊时间日期
	public String dayofWeek;// 就诊时间星期几
	/**
	 * An int code; this class defines no values for it.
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
	 * appointmentmedicalList and drughistoryList also exist on the nested appointmentdetails bean
	 * as separate references, and nothing keeps the two pairs equal.
	 */
	public ArrayList<AppointMedicalBean> appointmentmedicalList;//问诊单既往就诊史
	public ArrayList<DrugAddBean> drughistoryList;//问诊单用药历史
	/**
	 * These three are typed as List rather than ArrayList, so any List implementation can be
	 * stored.
	 */
	public List<AllergyBean> userallergyhistoryList;//个人过敏史
	public List<UserMapPastBean> usermappastmedicals;//个人既往病史
	public List<UserMapFamilyBean>usermapfamilymedicals;//个人家族疾病

	/**
	 * Returns the stored list itself, so changes made through the result show up in this bean.
	 */
	public List<AllergyBean> getUserallergyhistoryList() {
		return userallergyhistoryList;
	}

	public void setUserallergyhistoryList(List<AllergyBean> userallergyhistoryList) {
		this.userallergyhistoryList = userallergyhistoryList;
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

	public void setUsermapfamilymedicals(
			List<UserMapFamilyBean> usermapfamilymedicals) {
		this.usermapfamilymedicals = usermapfamilymedicals;
	}

	/**
	 * Leaves every int at 0 and every reference null, so nested beans and lists must be set or
	 * null-checked before use.
	 */
	public AppointmentBean() {

	}

	/**
	 * Fills only time, date, dayofWeek and patientcard; ids stay 0 and the other beans and lists
	 * stay null.
	 */
	public AppointmentBean(String time, String date, String dayofWeek,
			VisitMangeBean patientcard) {
		this.time = time;
		this.date = date;
		this.dayofWeek = dayofWeek;
		this.patientcard = patientcard;
	}
	public int getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(int treatmentType) {
		this.treatmentType = treatmentType;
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

	public ConditionDescBean getDiseasedesc() {
		return diseasedesc;
	}

	public void setDiseasedesc(ConditionDescBean diseasedesc) {
		this.diseasedesc = diseasedesc;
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

	public String getDayofWeek() {
		return dayofWeek;
	}

	public void setDayofWeek(String dayofWeek) {
		this.dayofWeek = dayofWeek;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
