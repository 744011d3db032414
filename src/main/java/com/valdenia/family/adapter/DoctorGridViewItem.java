/*
 * Holds one advice-sheet image: its server key, local file path, decoded bitmaps, record ids, type
 * and load or upload status. DoctorGridViewAdapter and its activity share instances through
 * mapGridViewItem, keyed by imgKey. The adapter writes the bitmap and status here and reads them
 * back on each redraw. Its fields are public and also have accessors.
 */
package com.valdenia.family.adapter;

import android.graphics.Bitmap;

/**
 *医嘱单
 */
public class DoctorGridViewItem {
    public String imgKey;//服务器端图片名
    public String imagePath;//缓存文件名路径
    /**
     * Stays null until the image is decoded; the adapter uses null to decide whether to look in
     * the cache or download.
     */
    private Bitmap bitmap;
    private Bitmap bigbitmap;
    public int imgType = 0;//图片类型
    public int idDoctorAdviceImg =0;
    public int idDoctorAdvice =0;
    public int imgStatus = 0;//图片状态，取值见DoctorGridViewAdapter中的常量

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

    public int getIdDoctorAdviceImg() {
        return idDoctorAdviceImg;
    }

    public void setIdDoctorAdviceImg(int idDoctorAdviceImg) {
        this.idDoctorAdviceImg = idDoctorAdviceImg;
    }

    public int getIdDoctorAdvice() {
        return idDoctorAdvice;
    }

    public void setIdDoctorAdvice(int idDoctorAdvice) {
        this.idDoctorAdvice = idDoctorAdvice;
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
