/*
 * Holds one patient card: hospital details as strings, the owner and appointment ids, and the
 * card's doctors as VisitDoctorBean objects. Both classes are Serializable, so a card can be
 * passed whole together with its doctor list.
 */
package com.valdenia.family.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @className:VisitMangeBean
 * @description:就诊卡（医院、地址、电话、卡号及医生列表）
 */
public class VisitMangeBean implements Serializable {
	/**
	 * Getter only, so it stays 0 unless something writes the field directly.
	 */
	private int idPatientCard;
	/**
	 * Setter only; nothing in this class reads it back.
	 */
	private int userId;
	/**
	 * Set only on a card made for one appointment from the hospital/doctor screen.
	 */
	private int idAppointment;
	private String patientCardNum;//就诊卡号
	private String hospitalName;//医院名称
	private String hospitalAddress;//医院地址
	private String hospitalPhone;//医院电话
	/**
	 * Coordinates are strings and must be parsed before use as numbers.
	 */
	private String hospitalLat;//纬度
	private String hospitalLng;//经度
	/**
	 * Null after either constructor until setDoctorsList is called.
	 */
	private ArrayList<VisitDoctorBean> doctorsList;//医生列表

	public VisitMangeBean() {
	}

	/**
	 * Takes longitude before latitude, the opposite of the field order above, so arguments must
	 * follow this order; the ids and the doctor list stay unset.
	 */
	public VisitMangeBean(String patientCardNum, String hospitalName, String hospitalAddress,
			String hospitalLng, String hospitalLat, String hospitalPhone) {
		this.patientCardNum = patientCardNum;
		this.hospitalName = hospitalName;
		this.hospitalAddress = hospitalAddress;
		this.hospitalLng = hospitalLng;
		this.hospitalLat = hospitalLat;
		this.hospitalPhone = hospitalPhone;
	}

	public int getIdPatientCard() {
		return idPatientCard;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getIdAppointment() {
		return idAppointment;
	}

	public void setIdAppointment(int idAppointment) {
		this.idAppointment = idAppointment;
	}

	public String getPatientCardNum() {
		return patientCardNum;
	}

	public void setPatientCardNum(String patientCardNum) {
		this.patientCardNum = patientCardNum;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getHospitalAddress() {
		return hospitalAddress;
	}

	public void setHospitalAddress(String hospitalAddress) {
		this.hospitalAddress = hospitalAddress;
	}

	public String getHospitalPhone() {
		return hospitalPhone;
	}

	public void setHospitalPhone(String hospitalPhone) {
		this.hospitalPhone = hospitalPhone;
	}

	public String getHospitalLat() {
		return hospitalLat;
	}

	public void setHospitalLat(String hospitalLat) {
		this.hospitalLat = hospitalLat;
	}

	public String getHospitalLng() {
		return hospitalLng;
	}

	public void setHospitalLng(String hospitalLng) {
		this.hospitalLng = hospitalLng;
	}

	public ArrayList<VisitDoctorBean> getDoctorsList() {
		return doctorsList;
	}

	public void setDoctorsList(ArrayList<VisitDoctorBean> doctorsList) {
		this.doctorsList = doctorsList;
	}
}
