/*
 * Holds one doctor attached to a patient card, plus a selection flag. Identity is defined by the
 * doctor id alone, so list lookups and removals match by id.
 */
package com.valdenia.family.bean;

import java.io.Serializable;

/**
 * @className:VisitDoctorBean
 * @description:医生信息
 */
public class VisitDoctorBean implements Serializable{
	/**
	 * Serializable doctor record with the same name, department and level fields the doctor
	 * adapter reads.
	 */
	private int idDoctors;
	/**
	 * The card this doctor belongs to; it plays no part in equals.
	 */
	private int idPatientCard;
	private String doctorName;//医生姓名
	private String doctorDepartment;//部门
	/**
	 * The adapter maps levels 1 to 5 onto titles, and 0 means no title.
	 */
	private int doctorLevel;//医生职称
	/**
	 * isCheck is public and also has a getter and setter. It defaults to false.
	 */
	public boolean isCheck;


	public int getIdDoctors() {
		return idDoctors;
	}

	public void setIdDoctors(int idDoctors) {
		this.idDoctors = idDoctors;
	}

	public int getIdPatientCard() {
		return idPatientCard;
	}

	public void setIdPatientCard(int idPatientCard) {
		this.idPatientCard = idPatientCard;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorDepartment() {
		return doctorDepartment;
	}

	public void setDoctorDepartment(String doctorDepartment) {
		this.doctorDepartment = doctorDepartment;
	}

	public int getDoctorLevel() {
		return doctorLevel;
	}

	public void setDoctorLevel(int doctorLevel) {
		this.doctorLevel = doctorLevel;
	}

	/**
	 * Reads the same public isCheck field, so setting it through either path changes one value.
	 */
	public boolean getIscheck() {
		return isCheck;
	}

	public void setIscheck(boolean ischeck) {
		this.isCheck = ischeck;
	}

	/**
	 * Doctors are the same record when their ids match, so a copy read back from the cache can be
	 * removed from a list (DoctorAdapter).
	 */
	@Override
	public boolean equals(Object o) {
		// Ignores name, card and isCheck, so two records with the same doctor id are equal even
		// when only one of them is checked.
		return o instanceof VisitDoctorBean && ((VisitDoctorBean) o).idDoctors == idDoctors;
	}

	@Override
	public int hashCode() {
		// Returns the id itself, so equal objects hash alike, as HashSet and HashMap require.
		return idDoctors;
	}

	
}
