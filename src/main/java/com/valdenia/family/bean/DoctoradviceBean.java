/*
 * Holds the doctor's advice for one appointment: ids, advice text, a list of DoctorGridViewItem
 * images and a separate image count, exposed through plain accessors.
 */
package com.valdenia.family.bean;

import com.valdenia.family.adapter.DoctorGridViewItem;

import java.util.ArrayList;

public class DoctoradviceBean {
	/**
	 * Boxed Integer ids stay null until they are set, and unboxing an unset id throws
	 * NullPointerException.
	 */
	private Integer idDoctorAdvice;
	private Integer idAppointment;
	private String doctorAdvice;
	private ArrayList<DoctorGridViewItem> doctoradviceimgs;
	/**
	 * Independent of the image list's size; nothing here keeps the two in step.
	 */
	private int imgCount;
	public Integer getIdDoctorAdvice() {
		return idDoctorAdvice;
	}
	public void setIdDoctorAdvice(Integer idDoctorAdvice) {
		this.idDoctorAdvice = idDoctorAdvice;
	}
	public Integer getIdAppointment() {
		return idAppointment;
	}
	public void setIdAppointment(Integer idAppointment) {
		this.idAppointment = idAppointment;
	}
	public String getDoctorAdvice() {
		return doctorAdvice;
	}
	public void setDoctorAdvice(String doctorAdvice) {
		this.doctorAdvice = doctorAdvice;
	}
	public ArrayList<DoctorGridViewItem> getDoctoradviceimgs() {
		return doctoradviceimgs;
	}
	public void setDoctoradviceimgs(ArrayList<DoctorGridViewItem> doctoradviceimgs) {
		this.doctoradviceimgs = doctoradviceimgs;
	}
	public int getImgCount() {
		return imgCount;
	}
	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}


	
	}
