/*
 * Persists sleep records in the SQLite table Sleeps, one row per user_id and create_date holding
 * startTime, wakeTime, quality, status and update_date. Inserts and updates copy SleepsBean fields
 * into those columns. Reads filter by user and rebuild a SleepsBean from each cursor row. Rows
 * still at status 0 are read differently: they become SleepsBeans whose conditions field carries
 * the SleepEunm.getIndex value of the stored quality text. The count, week and month windows all
 * sort and slice on create_date as text.
 */
package com.valdenia.family.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdenia.family.bean.SleepsBean;
import com.valdenia.family.bean.SleepsBeans;
import com.valdenia.family.enums.SleepEunm;
import com.valdenia.family.util.DateUtil;

import java.util.LinkedList;
import java.util.List;

public class SleepModel {
	
	/**
	 * Handle from DataBaseHelper.getInstance, shared by all methods. Every query closes its cursor
	 * before returning.
	 */
	private SQLiteDatabase db;
	
	public SleepModel(Context context){
		db = DataBaseHelper.getInstance(context);
	}
	
	public void addSleep(List<SleepsBean> sleeps){
		// A single ContentValues is reused. Each pass overwrites the same seven keys, so each
		// insert carries only the current bean's values; an empty list inserts nothing.
		ContentValues values = new ContentValues();
		for (SleepsBean sleepsBean : sleeps) {
			values.put("create_date", sleepsBean.getCreate_date());
			values.put("status", sleepsBean.getStatus());
			values.put("user_id", sleepsBean.getUser_id());
			values.put("quality", sleepsBean.getQuality());
			values.put("startTime", sleepsBean.getStartTime());
			values.put("wakeTime", sleepsBean.getWakeTime());
			values.put("update_date", sleepsBean.getUpdate_date());
			db.insert("Sleeps", null, values);
		}
	}
	
	/***
	 * 保存手环
	 * @param sleepsBean
	 */
	public void addSleep(SleepsBean sleepsBean){
		// Same column mapping as the list form, for one record.
		ContentValues values = new ContentValues();
		values.put("create_date", sleepsBean.getCreate_date());
		values.put("status", sleepsBean.getStatus());
		values.put("user_id", sleepsBean.getUser_id());
		values.put("startTime", sleepsBean.getStartTime());
		values.put("wakeTime", sleepsBean.getWakeTime());
		values.put("quality", sleepsBean.getQuality());
		values.put("update_date", sleepsBean.getUpdate_date());
		long okk = db.insert("Sleeps", null, values);
		int ok = (int)okk;
	}
	
	/**
	 * The row is found by createTime, its create_date before the change, together with the user id
	 * taken from the bean. create_date itself is then rewritten with the bean's value, so passing
	 * the old time lets a record's timestamp move. If nothing matches, no row is changed and none
	 * is added.
	 */
	public void updateSleep(SleepsBean sleepsBean,String createTime){
		ContentValues values = new ContentValues();
		values.put("create_date", sleepsBean.getCreate_date());
		values.put("status", sleepsBean.getStatus());
		values.put("user_id", sleepsBean.getUser_id());
		values.put("startTime", sleepsBean.getStartTime());
		values.put("wakeTime", sleepsBean.getWakeTime());
		values.put("quality", sleepsBean.getQuality());
		values.put("update_date", sleepsBean.getUpdate_date());
		db.update("Sleeps", values, " create_date =? and user_id =?", new String[]{createTime,sleepsBean.getUser_id()});
	}
	
	/**
	 * 根据数量拿手环数据
	 * @param times
	 * @return
	 */
	public List<SleepsBean> findSleepByTimes(String userId,int  times){
		List<SleepsBean> sleeps = new LinkedList<SleepsBean>();
		// The subquery picks the user's newest `times` create_date values (offset 0, count times).
		// The outer query returns all rows with those dates, oldest first. For times 7 that is the
		// last seven stored dates in ascending order, or fewer if the user has fewer. Duplicate
		// dates all come back.
		String sql ="select * from Sleeps where user_id = ?  and create_date in "
				+"(SELECT create_date FROM Sleeps where user_id =? ORDER BY create_date desc LIMIT 0,?)order by create_date asc"; 
		// userId is bound twice, once for each level of the query.
		Cursor cursor = db.rawQuery(sql, new String[]{userId,userId,""+times});
		while(cursor.moveToNext()){
			SleepsBean sleepsBean = new SleepsBean();
			sleepsBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			sleepsBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			sleepsBean.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
			sleepsBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
			sleepsBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			sleepsBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			sleepsBean.setWakeTime(cursor.getString(cursor.getColumnIndex("wakeTime")));
			sleepsBean.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
			sleeps.add(sleepsBean);
		}
		cursor.close();
		return sleeps;
	}
	
	/**
	 * 拿手环Sleep 最新一条记录
	 * @param userId
	 * @return
	 */
	public SleepsBean findNewSleep(String userId){
		// The user's rows are ordered newest first and only the first one is read.
		String sql = "select * from Sleeps where user_id = ?  order by create_date desc";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		// An empty SleepsBean, never null, is returned when the user has no rows.
		SleepsBean sleepsBean = new SleepsBean();
		if(cursor.moveToNext()){
			sleepsBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			sleepsBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			sleepsBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
			sleepsBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			sleepsBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			sleepsBean.setWakeTime(cursor.getString(cursor.getColumnIndex("wakeTime")));
			sleepsBean.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
		}
		cursor.close();
		return sleepsBean;
	}
	
	/**
	 * 周均值只拿一周数据
	 * @return
	 */
	public List<SleepsBean> findSleepByWeek(String userId){
		List<SleepsBean> sleeps = new LinkedList<SleepsBean>();
		// datetime() normalizes create_date before comparing. The window starts at
		// DateUtil.getLastWeek inclusive and ends at DateUtil.getNowTime exclusive.
		String sql = "select * from Sleeps where  user_id = ? and datetime(create_date)>=? and datetime(create_date)<? ORDER by \n" + 
				"create_date asc ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,DateUtil.getLastWeek(),DateUtil.getNowTime()});
		while(cursor.moveToNext()){
			SleepsBean sleepsBean = new SleepsBean();
			sleepsBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			sleepsBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			sleepsBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
			sleepsBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			sleepsBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			sleepsBean.setWakeTime(cursor.getString(cursor.getColumnIndex("wakeTime")));
			sleepsBean.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
			sleeps.add(sleepsBean);
		}
		cursor.close();
		return sleeps;
	}
	
	
	public List<SleepsBeans>  findSleepUnUpload(String userId){
		List<SleepsBeans> list = new LinkedList<SleepsBeans>();
		// Only rows at status 0 are selected. Each becomes a SleepsBeans holding create date,
		// start and wake times, and user id.
		String sql = "select * from Sleeps where  user_id = ? and  status = 0 ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		while(cursor.moveToNext()){
			SleepsBeans sleepsBean = new SleepsBeans();
			sleepsBean.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
			sleepsBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
			sleepsBean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			sleepsBean.setWakeTime(cursor.getString(cursor.getColumnIndex("wakeTime")));
			// The stored quality text goes through SleepEunm.getIndex, and the result is turned
			// into a string by concatenating it with an empty string.
			sleepsBean.setConditions(SleepEunm.getIndex(cursor.getString(cursor.getColumnIndex("quality")))+"");
			list.add(sleepsBean);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 月  yyyy-mm
	 * @param month
	 * @return
	 */
	public List<SleepsBean> findSleepByMonth(String userId,String month){
		List<SleepsBean> sleeps = new LinkedList<SleepsBean>();
		String sql = "select * from Sleeps where user_id =? and create_date like ? ORDER by \n" + 
				"create_date asc ";
		// Surrounding the month with % makes LIKE match it anywhere in create_date, not only as a
		// prefix.
		Cursor cursor = db.rawQuery(sql, new String[]{userId,"%"+month+"%"});
		while(cursor.moveToNext()){
			SleepsBean sleepsBean = new SleepsBean();
			sleepsBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			sleepsBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			sleepsBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
			sleepsBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			sleepsBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			sleepsBean.setWakeTime(cursor.getString(cursor.getColumnIndex("wakeTime")));
			sleepsBean.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
			sleeps.add(sleepsBean);
		}
		cursor.close();
		return sleeps;
	}

}
