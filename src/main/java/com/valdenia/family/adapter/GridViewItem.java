/*
 * Holds one grid image entry: its storage key, local path, type, related record IDs, a status
 * value and two decoded bitmaps, all exposed through plain getters and setters.
 */
package com.valdenia.family.adapter;

import android.graphics.Bitmap;

public class GridViewItem {
    public String imgKey;//图片KEY
    public String imagePath;
    /**
     * Filled by GridViewAdapter.downLoadImg after a successful download and read by its click
     * listener to feed the full-picture popup.
     */
    private Bitmap bitmap;
    public int imgType; //图片类型
    public int idDiseaseDesc;//病情ID
    public int idDiseaseDescImg;//图片ID
    public int imgStatus;
    public Bitmap getBigbitmap() {
        return bigbitmap;
    }

    public void setBigbitmap(Bitmap bigbitmap) {
        this.bigbitmap = bigbitmap;
    }

    private Bitmap bigbitmap;
    public int getImgStatus() {
        return imgStatus;
    }

    public void setImgStatus(int imgStatus) {
        this.imgStatus = imgStatus;
    }

    public int getIdDiseaseDescImg() {
        return idDiseaseDescImg;
    }

    public void setIdDiseaseDescImg(int idDiseaseDescImg) {
        this.idDiseaseDescImg = idDiseaseDescImg;
    }

    public int getIdDiseaseDesc() {
        return idDiseaseDesc;
    }

    public void setIdDiseaseDesc(int idDiseaseDesc) {
        this.idDiseaseDesc = idDiseaseDesc;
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
