/*
 * Holds one appointment message as plain fields with no checks; the type code decides how it
 * should be read.
 */
package com.valdenia.family.bean;

/** An appointment message: type 1 links to an appointment, type 2 asks for a form. */
public class MessageBean {
	private int idAppointment;
	/**
	 * Starts at 0, which is neither listed type, until the setter runs.
	 */
	private int type;
	private String title;
	private String context;
	/**
	 * A plain string; any date parsing is left to the reader.
	 */
	private String appointmentDate;

	public int getIdAppointment() {
		return idAppointment;
	}

	public void setIdAppointment(int idAppointment) {
		this.idAppointment = idAppointment;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(String appointmentDate) {
		this.appointmentDate = appointmentDate;
	}
}
