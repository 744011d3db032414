/*
 * Stores and reads family and family-member records in two local SQLite tables, family and
 * familylist, using the database handle that DataBaseHelper.getInstance returns. The list-based
 * add methods replace a whole table: they delete every row first and then insert one row per bean,
 * so they act as a full refresh from the given list. The single-bean add methods append rows
 * without deleting anything. Read methods build beans column by column from raw queries and close
 * each cursor before returning. Single-row lookups return null when nothing matches, and list
 * lookups return an empty list.
 */
package com.valdenia.family.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdenia.family.bean.FamilyBean;
import com.valdenia.family.bean.FamilyPersonBean;

import java.util.LinkedList;
import java.util.List;

public class FamilyModel {

	/**
	 * Database handle used by every method; it is set once in the constructor and never
	 * reassigned.
	 */
	private SQLiteDatabase db;
	
	public FamilyModel(Context context){
		
		 db = DataBaseHelper.getInstance(context);
	}
	
	/**
	 * Replaces the family table with the given list. All existing rows go first, so an empty list
	 * leaves the table empty. One ContentValues object is reused across iterations, and every
	 * iteration puts the same seven keys, so each insert carries only the current bean's values.
	 */
	public void addMFamily(List<FamilyBean> list){
		ContentValues contentValues = new ContentValues();
		db.delete("family", null, null);
		for(FamilyBean bean:list){
			contentValues.put("createDate", bean.getCreateDate());
			contentValues.put("familyName", bean.getFamilyName());
			contentValues.put("status", bean.getStatus());
			contentValues.put("updateDate", bean.getUpdateDate());
			contentValues.put("userId", bean.getUserId());
			contentValues.put("familyCode", bean.getFamilyCode());
			contentValues.put("id", bean.getId());
			db.insert("family", null, contentValues);
		}
	}
	
	/**
	 * Appends one family row without clearing the table, unlike addMFamily; the id column is
	 * filled from the bean's id.
	 */
	public void addFamily(FamilyBean bean){
		ContentValues contentValues = new ContentValues();
		contentValues.put("createDate", bean.getCreateDate());
		contentValues.put("familyName", bean.getFamilyName());
		contentValues.put("status", bean.getStatus());
		contentValues.put("updateDate", bean.getUpdateDate());
		contentValues.put("userId", bean.getUserId());
		contentValues.put("familyCode", bean.getFamilyCode());
		contentValues.put("id", bean.getId());
		db.insert("family", null, contentValues);
	}
	/**
	 * Appends one member row to familylist. Unlike the list overload, it does not write userList,
	 * so rows added here get that column's table default, which is NULL unless the schema declares
	 * one.
	 */
	public void addFamilyPerson(FamilyPersonBean bean){
		ContentValues contentValues = new ContentValues();
		contentValues.put("createDate", bean.getCreateDate());
		contentValues.put("familyId", bean.getFamilyId());
		contentValues.put("status", bean.getStatus());
		contentValues.put("userStatus", bean.getUserStatus());
		contentValues.put("updateDate", bean.getUpdateDate());
		contentValues.put("userId", bean.getUserId());
		contentValues.put("headImg", bean.getHeadImg());
		contentValues.put("nickName", bean.getNickName());
		contentValues.put("isOwner", bean.getIsOwner());
		contentValues.put("createBy", bean.getCreateBy());
		contentValues.put("height", bean.getHeight());
		contentValues.put("birthday", bean.getBirthday());
		contentValues.put("gender", bean.getGender());
		db.insert("familylist", null, contentValues);
	}
	
	/**
	 * Replaces every member row of every family with the given list. The delete has no where
	 * clause, so members of families absent from the list are removed too. A fresh ContentValues
	 * is built per bean, and userList is written here as well as the fields the single-bean
	 * overload writes.
	 */
	public void addFamilyPerson(List<FamilyPersonBean> list ){
		db.delete("familylist", null, null);
		for(FamilyPersonBean bean: list){
			ContentValues contentValues = new ContentValues();
			contentValues.put("createDate", bean.getCreateDate());
			contentValues.put("familyId", bean.getFamilyId());
			contentValues.put("status", bean.getStatus());
			contentValues.put("updateDate", bean.getUpdateDate());
			contentValues.put("headImg", bean.getHeadImg());
			contentValues.put("userStatus", bean.getUserStatus());
			contentValues.put("userList", bean.getUserList());
			contentValues.put("userId", bean.getUserId());
			contentValues.put("nickName", bean.getNickName());
			contentValues.put("isOwner", bean.getIsOwner());
			contentValues.put("createBy", bean.getCreateBy());
			contentValues.put("birthday", bean.getBirthday());
			contentValues.put("gender", bean.getGender());
			contentValues.put("height", bean.getHeight());
			db.insert("familylist", null, contentValues);
		}
	}
	/**
	 * Empties the member table for all families; deleteFamilyPersonByFamilyId removes only one
	 * family's members.
	 */
	public void  deleteFamilyPerson(){
		db.delete("familylist", null, null);
	}
	/**
	 * Empties the family table only; member rows in familylist stay, so clearing both tables also
	 * needs deleteFamilyPerson.
	 */
	public void  deleteFamily(){
		db.delete("family", null, null);
	}
	/**
	 * Returns every family row whose userId equals the argument. The query has no ORDER BY, so
	 * rows come in whatever order SQLite yields them, and no match gives an empty list.
	 */
	public List<FamilyBean> getFamily(String userId){
		List<FamilyBean> list = new LinkedList<FamilyBean>();
		String sql = "select * from family where userId  = ? ";
		String params[] = new String[]{userId};
		Cursor cursor = db.rawQuery(sql, params);
		while(cursor.moveToNext()){
			FamilyBean bean = new FamilyBean();
			bean.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
			bean.setFamilyName(cursor.getString(cursor.getColumnIndex("familyName")));
			bean.setFamilyCode(cursor.getString(cursor.getColumnIndex("familyCode")));
			bean.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
			bean.setId(cursor.getString(cursor.getColumnIndex("id")));
			bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			list.add(bean);
		}
		// The cursor is closed only after every row has been copied into a bean, because reading
		// from a closed cursor fails.
		cursor.close();
		return list;
	}
	
	/**
	 * Sets headImg and nickName on every member row with this userId, across all families the user
	 * belongs to, so one profile change shows in each family's member list.
	 */
	public void updateFmilyUserImg(String userId,String headImg,String nickName){
		ContentValues value = new ContentValues();
		value.put("headImg", headImg);
		value.put("nickName", nickName);
		db.update("familylist", value, "userId = ?", new String[]{userId});
	}
	/**
	 * Looks up one user's membership row within one family, where both userId and familyId must
	 * match. Only the first matching row is read, and null comes back when there is none, so
	 * callers must check for null before reading fields such as isOwner.
	 */
	public FamilyPersonBean getUserType(String userId,String familyId){
		FamilyPersonBean bean = null;
		String sql = "select * from familylist where  userId =? and familyId  = ?";
		String params[] = new String[]{userId,familyId};
		Cursor cursor = db.rawQuery(sql, params);
		if(cursor.moveToNext()){
			bean = new FamilyPersonBean();
			
			bean.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
			bean.setFamilyId(cursor.getString(cursor.getColumnIndex("familyId")));
			bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
			bean.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
			bean.setIsOwner(cursor.getString(cursor.getColumnIndex("isOwner")));
			bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
			bean.setHeadImg(cursor.getString(cursor.getColumnIndex("headImg")));
			bean.setUserList(cursor.getString(cursor.getColumnIndex("userList")));
			bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			bean.setUserStatus(cursor.getString(cursor.getColumnIndex("userStatus")));
			bean.setCreateBy(cursor.getString(cursor.getColumnIndex("createBy")));
			bean.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
			bean.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			bean.setHeight(cursor.getString(cursor.getColumnIndex("height")));
		}
		cursor.close();
		return bean;
	}
	/**
	 * Like getUserType but matches on userId alone. When the user is in several families, the
	 * query has no ORDER BY and only one row is read, so whichever matching row comes first is
	 * returned.
	 */
	public FamilyPersonBean getUser(String userId){
		FamilyPersonBean bean = null;
		String sql = "select * from familylist where  userId =? ";
		String params[] = new String[]{userId};
		Cursor cursor = db.rawQuery(sql, params);
		if(cursor.moveToNext()){
			bean = new FamilyPersonBean();
			
			bean.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
			bean.setFamilyId(cursor.getString(cursor.getColumnIndex("familyId")));
			bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
			bean.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
			bean.setIsOwner(cursor.getString(cursor.getColumnIndex("isOwner")));
			bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
			bean.setHeadImg(cursor.getString(cursor.getColumnIndex("headImg")));
			bean.setUserList(cursor.getString(cursor.getColumnIndex("userList")));
			bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			bean.setUserStatus(cursor.getString(cursor.getColumnIndex("userStatus")));
			bean.setCreateBy(cursor.getString(cursor.getColumnIndex("createBy")));
			bean.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
			bean.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			bean.setHeight(cursor.getString(cursor.getColumnIndex("height")));
		}
		cursor.close();
		return bean;
	}
	
/**
 * All member rows of the family are removed.
 */
public void deleteFamilyPersonByFamilyId(String familyId){
		
		db.delete("familylist", "familyId = ?", new String[]{familyId});
		
	 }

	/**
	 * Deletes the family row whose id matches. Its member rows stay in familylist unless
	 * deleteFamilyPersonByFamilyId is called with the same id.
	 */
	public void deleteFamilyById(String familyId){
		
		db.delete("family", "id = ?", new String[]{familyId});
		
	 }
	 /**
	  * Returns the full family row with this id, not only its code, or null when no row matches;
	  * at most one row is read.
	  */
	 public  FamilyBean getFamilyCodeById(String familyId){
	    	FamilyBean bean = null;
	    	String sql = "select * from family where id  = ? ";
			String params[] = new String[]{familyId};
			Cursor cursor = db.rawQuery(sql, params);
			if(cursor.moveToNext()){
				bean = new FamilyBean();

				bean.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
				bean.setFamilyName(cursor.getString(cursor.getColumnIndex("familyName")));
				bean.setFamilyCode(cursor.getString(cursor.getColumnIndex("familyCode")));
				bean.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			
			}
			cursor.close();
			return bean;
	    }
	 
	 /**
	  * Collects all member rows of one family, in query order, into a new list. An empty list
	  * means no members are stored locally for that family id.
	  */
	 public List<FamilyPersonBean> getFamilyPerson(String familyId){
		 List<FamilyPersonBean> list = new LinkedList<FamilyPersonBean>();
		 String sql = "select * from familylist where familyId  = ? ";
	     String params[] = new String[]{familyId};
		 Cursor cursor = db.rawQuery(sql, params);
		 while(cursor.moveToNext()){
			FamilyPersonBean bean=new FamilyPersonBean();
			
			bean.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
			bean.setFamilyId(cursor.getString(cursor.getColumnIndex("familyId")));
			bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
			bean.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
			bean.setIsOwner(cursor.getString(cursor.getColumnIndex("isOwner")));
			bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
			bean.setHeadImg(cursor.getString(cursor.getColumnIndex("headImg")));
			bean.setUserList(cursor.getString(cursor.getColumnIndex("userList")));
			bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			bean.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			bean.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
			bean.setUserStatus(cursor.getString(cursor.getColumnIndex("userStatus")));
			bean.setCreateBy(cursor.getString(cursor.getColumnIndex("createBy")));
			bean.setHeight(cursor.getString(cursor.getColumnIndex("height")));
			list.add(bean);
		 }
		 cursor.close();
		 return list;
	 }
}
