/*
 * Holds the state of one report image shared by the grid adapter and its activity: its ids, the
 * key used for cache and OSS lookups, a local path, a small and a large bitmap, a type that sets
 * sort order and label, and a status holding one of the adapter's constants.
 */
package com.valdenia.family.adapter;

import android.graphics.Bitmap;

public class ReportGridViewItem {
	
	public  int idClinicReport;
	public  int idClinicReportImg;
	public   String imgKey;
	public String imagePath;
	private Bitmap bitmap;
	private Bitmap bigbitmap;
	/**
	 * Sort key for the grid; 0 means no label, and n picks ReportAcitivty.areas[n-1].
	 */
	public int imgType;
	/**
	 * Starts at 0, which equals ReportGridViewAdapter.NORMAL.
	 */
	public int imgStatus;
	
	public Bitmap getBigbitmap() {
		return bigbitmap;
	}
	public void setBigbitmap(Bitmap bigbitmap) {
		this.bigbitmap = bigbitmap;
	}
	public int getImgStatus() {
		return imgStatus;
	}
	public void setImgStatus(int imgStatus) {
		this.imgStatus = imgStatus;
	}
	public int getIdClinicReportImg() {
		return idClinicReportImg;
	}
	public void setIdClinicReportImg(int idClinicReportImg) {
		this.idClinicReportImg = idClinicReportImg;
	}
	public int getIdClinicReport() {
		return idClinicReport;
	}
	public void setIdClinicReport(int idClinicReport) {
		this.idClinicReport = idClinicReport;
	}
	public String getImgKey() {
		return imgKey;
	}
	public void setImgKey(String imgKey) {
		this.imgKey = imgKey;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public int getImgType() {
		return imgType;
	}
	public void setImgType(int imgType) {
		this.imgType = imgType;
	}
	
}
