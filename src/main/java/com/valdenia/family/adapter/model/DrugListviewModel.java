/*
 * Gives a drug record list-style names by forwarding each accessor to the matching DrugAddBean
 * property, so both names read and write the same state.
 */
package com.valdenia.family.adapter.model;

import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.bean.DrugAddImageListBean;

import java.util.ArrayList;

/**
 * 用药列表的一行：与 DrugAddBean 是同一条用药记录，这里按列表的叫法取用
 * （title = drugName, dosage = drugQuantity, usage = useMethod, photo = drughistoryimgsList）
 */
public class DrugListviewModel extends DrugAddBean {

    public DrugListviewModel() {
    }

    public void setIdDrugHistory(String idDrugHistory) {
        // Parses the text id first; a null or non-numeric string throws NumberFormatException.
        setIdDrugHistory(Integer.parseInt(idDrugHistory));
    }

    public String getTitle() {
        return getDrugName();
    }

    public void setTitle(String title) {
        setDrugName(title);
    }

    public String getDosage() {
        return getDrugQuantity();
    }

    public void setDosage(String dosage) {
        setDrugQuantity(dosage);
    }

    public String getUsage() {
        return getUseMethod();
    }

    public void setUsage(String usage) {
        setUseMethod(usage);
    }

    /**
     * photo has no field of its own; it is the inherited image list.
     */
    public ArrayList<DrugAddImageListBean> getPhoto() {
        return getDrughistoryimgsList();
    }

    public void setPhoto(ArrayList<DrugAddImageListBean> photo) {
        setDrughistoryimgsList(photo);
    }
}
