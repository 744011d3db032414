/*
 * Carries one appointment status code and has a getter but no setter.
 */
package com.valdenia.family.bean;

/**
 * @className:AppointmentStatusInfo
 * @description:修改预约状态后服务器返回的状态
 */
public class AppointmentStatusInfo {
	private int appointmentStatus;// 1 已预约, 2 已过期, 3 完成

	public int getAppointmentStatus() {
		return appointmentStatus;
	}
}
