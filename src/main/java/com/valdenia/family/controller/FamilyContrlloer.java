/*
 * Forwards every call to a FamilyModel built from the Context, covering both families and their
 * members. Reads take ids as strings, and the add methods come in forms for one row and for a
 * list.
 */
package com.valdenia.family.controller;

import android.content.Context;

import com.valdenia.family.bean.FamilyBean;
import com.valdenia.family.bean.FamilyPersonBean;
import com.valdenia.family.model.FamilyModel;

import java.util.List;

/** Families and their members in SQLite; hands on to FamilyModel. */
public class FamilyContrlloer {
	private FamilyModel model;

	public FamilyContrlloer(Context context) {
		model = new FamilyModel(context);
	}

	public FamilyPersonBean getUserType(String userId, String familyId) {
		return model.getUserType(userId, familyId);
	}

	public FamilyPersonBean getUser(String userId) {
		return model.getUser(userId);
	}

	public FamilyBean getFamilyCodeById(String familyId) {
		return model.getFamilyCodeById(familyId);
	}

	public void updateFmilyUserImg(String userId, String headImg, String nickName) {
		model.updateFmilyUserImg(userId, headImg, nickName);
	}

	public void addFamilyPerson(FamilyPersonBean bean) {
		model.addFamilyPerson(bean);
	}

	public void addFamilyPerson(List<FamilyPersonBean> list) {
		model.addFamilyPerson(list);
	}

	public void addFamily(FamilyBean bean) {
		model.addFamily(bean);
	}

	/**
	 * The plural add for families goes through addMFamily, while member lists use the
	 * addFamilyPerson overload.
	 */
	public void addMFamily(List<FamilyBean> list) {
		model.addMFamily(list);
	}

	/**
	 * Takes no arguments, unlike deleteFamilyById, so which rows are removed is decided by the
	 * model alone.
	 */
	public void deleteFamily() {
		model.deleteFamily();
	}

	public void deleteFamilyPerson() {
		model.deleteFamilyPerson();
	}

	public List<FamilyBean> getFamily(String userId) {
		return model.getFamily(userId);
	}

	public List<FamilyPersonBean> getFamilyPerson(String familyId) {
		return model.getFamilyPerson(familyId);
	}

	/**
	 * Removes members by family id; deleting the family row itself is the separate call
	 * deleteFamilyById.
	 */
	public void deleteFamilyPersonByFamilyId(String familyId) {
		model.deleteFamilyPersonByFamilyId(familyId);
	}

	public void deleteFamilyById(String familyId) {
		model.deleteFamilyById(familyId);
	}
}
