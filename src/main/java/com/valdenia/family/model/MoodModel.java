/*
 * Stores one user's mood readings in the SQLite table Mood and reads them back, one row per
 * user_id and create_date with a mood value, a status flag and an update_date. Writers copy
 * ChartBean fields into those columns. Readers run parameterized queries filtered by user and turn
 * each cursor row back into a ChartBean, or into a MoodBean for rows still at status 0. All
 * ordering and windowing is done on create_date as text, so results follow the order in which
 * those strings sort. getMoodAVG reduces a chosen window to its lowest and highest mood and
 * returns their midpoint.
 */
package com.valdenia.family.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.MoodBean;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.Util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MoodModel {
	
	/**
	 * Handle from DataBaseHelper.getInstance, shared by every method. Each query opens its own
	 * cursor and closes it before returning.
	 */
	private SQLiteDatabase db;
	
	public MoodModel(Context context){
		db = DataBaseHelper.getInstance(context);
	}
	
	
	public void addMoods(List<ChartBean> chartBeans){
		// One ContentValues serves the whole loop. Each pass overwrites the same five keys, so
		// every insert sees only the current bean's values; an empty list inserts nothing.
		ContentValues values = new ContentValues();
		for (ChartBean chartBean : chartBeans) {
			values.put("create_date", chartBean.getCreate_date());
			values.put("mood", chartBean.getData());
			values.put("status", chartBean.getStatus());
			values.put("update_date",chartBean.getUpdate_date());
			values.put("user_id", chartBean.getUser_id());
			db.insert("Mood", null, values);
		}
	}
	
	public void addMood(ChartBean chartBean){
		ContentValues values = new ContentValues();
		values.put("create_date", chartBean.getCreate_date());
		values.put("mood", chartBean.getData());
		values.put("status", chartBean.getStatus());
		values.put("update_date",chartBean.getUpdate_date());
		values.put("user_id", chartBean.getUser_id());
		db.insert("Mood", null, values);
	}
	
	/**
	 * 根据数量拿手环数据
	 * @param times
	 * @return
	 */
	public List<ChartBean> findMoodByTimes(String userId , int  times){
		List<ChartBean> chartBeans = new LinkedList<ChartBean>();
		// The subquery takes the user's newest `times` create_date values (LIMIT 0,? means offset
		// 0, count times). The outer query returns every row with one of those dates in ascending
		// order, so a chart reads oldest to newest. For times 3 and stored dates d1 through d5 the
		// result is d3, d4, d5. Rows that share a create_date all come back, so the list can be
		// longer than times.
		String sql ="select * from Mood where user_id = ?  and create_date in "
				+"(SELECT create_date FROM Mood  where user_id =?  ORDER BY create_date desc LIMIT 0,?)order by create_date asc"; 
		Cursor cursor = db.rawQuery(sql, new String[]{userId,userId,""+times});
		while(cursor.moveToNext()){
			ChartBean chartBean = new ChartBean();
			chartBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			chartBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			chartBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			chartBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			chartBean.setData(cursor.getString(cursor.getColumnIndex("mood")));
			chartBeans.add(chartBean);
		}
		cursor.close();
		return chartBeans;
	}
	
	/**
	 * 周均值只拿一周数据
	 * @return
	 */
	public List<ChartBean> findMoodByWeek(String userId){
		List<ChartBean> chartBeans = new LinkedList<ChartBean>();
		// datetime() normalizes create_date before comparing. The window includes the
		// DateUtil.getLastWeek bound and excludes the DateUtil.getNowTime bound.
		String sql = "select * from Mood where  user_id = ? and datetime(create_date)>=? and datetime(create_date)<? ORDER by \n" + 
				"create_date asc ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,DateUtil.getLastWeek(),DateUtil.getNowTime()});
		while(cursor.moveToNext()){
			ChartBean chartBean = new ChartBean();
			chartBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			chartBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			chartBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			chartBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			chartBean.setData(cursor.getString(cursor.getColumnIndex("mood")));
			chartBeans.add(chartBean);
		}
		cursor.close();
		return chartBeans;
	}
	
	/**
	 * 获取未上传数据
	 * @param userId
	 * @return
	 */
	public List<MoodBean>  findUnUploadMood(String userId){
		List<MoodBean> list = new LinkedList<MoodBean>();
		// Only rows at status 0 are selected. Just create_date, mood and user_id are copied into
		// each MoodBean.
		String sql = "select * from Mood where  user_id = ? and status =0 ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		while(cursor.moveToNext()){
			MoodBean moodBean = new MoodBean();
			moodBean.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
			moodBean.setMood(cursor.getString(cursor.getColumnIndex("mood")));
			moodBean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			list.add(moodBean);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 月  yyyy-mm
	 * @param month
	 * @return
	 */
	public List<ChartBean> findMoodByMonth(String userId,String month){
		List<ChartBean> chartBeans = new LinkedList<ChartBean>();
		String sql = "select * from Mood where user_id =? and create_date like ? ORDER by \n" + 
				"create_date asc ";
		// The month text is wrapped in % on both sides, so it matches anywhere inside create_date,
		// not only at its start.
		Cursor cursor = db.rawQuery(sql, new String[]{userId,"%"+month+"%"});
		while(cursor.moveToNext()){
			ChartBean chartBean = new ChartBean();
			chartBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			chartBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			chartBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			chartBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			chartBean.setData(cursor.getString(cursor.getColumnIndex("mood")));
			chartBeans.add(chartBean);
		}
		cursor.close();
		return chartBeans;
	}
	
	/**
	 * 拿手环 最新一条记录
	 * @param userId
	 * @return
	 */
	public ChartBean findNewMood(String userId){
		String sql = "select * from Mood where user_id =? ORDER by create_date desc limit 0,1 ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		// When the user has no rows, an empty ChartBean comes back rather than null, so callers
		// must check its fields.
		ChartBean chartBean = new ChartBean();
		if(cursor.moveToNext()){
			chartBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			chartBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			chartBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			chartBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			chartBean.setData(cursor.getString(cursor.getColumnIndex("mood")));
		}
		cursor.close();
		return chartBean;
	}
	
	/**
	 * 
	 * @param type  0为按天 1为周 2为月
	 * @return
	 */
	public Map<String, String> getMoodAVG(int type,String userId,String data){
		// type 0 treats data as a count and takes the newest data records. type 1 ignores data and
		// takes the last week. Any other value, not only 2, treats data as a month text matched
		// with LIKE.
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		if(type == 0){
			String sql ="SELECT Min(mood)  as min ,Max(mood) as max from  Mood "
					+ "where  user_id =? and create_date in"
					+"(SELECT create_date FROM Mood  where user_id = ? order by create_date DESC LIMIT 0,?);\n";
			cursor = db.rawQuery(sql, new String[]{userId,userId,data});
		}else if(type == 1){
			String sql = "SELECT Min(mood) as min,Max(mood) as max from  "
					+ "Mood where  user_id =? and create_date >=? AND create_date <=?\n";
			// Unlike findMoodByWeek, these bounds compare raw create_date strings without
			// datetime(), and they include the upper end.
			cursor = db.rawQuery(sql, new String[]{userId,DateUtil.getLastWeek(),DateUtil.getNowTime()});
		}else{
			String sql = "SELECT Min(mood) as min,Max(mood) as max from  "
					+ "Mood where  user_id =? and create_date in(SELECT create_date FROM Mood where user_id =? "
					+ " and create_date like ? ORDER by create_date desc)";
			cursor = db.rawQuery(sql, new String[]{userId,userId,"%"+data+"%"});
			
		}
		Float avg = 0f;
		String max = "0";
		while(cursor.moveToNext()){
			String maxs=cursor.getString(cursor.getColumnIndex("max"));
			String mins=cursor.getString(cursor.getColumnIndex("min"));
			// MIN and MAX come back NULL when no row matches. This check skips parsing in that
			// case and leaves the defaults "0.0" and "0".
			if(Util.isNotNull(maxs) && Util.isNotNull(mins)){
				// This is the midpoint of min and max, not the mean of all readings. Min 40 and
				// max 80 give 60.0, stored as "60.0". Float.parseFloat throws if either value is
				// not numeric.
				avg = (Float.parseFloat(maxs)+(Float.parseFloat(mins)))/2;
				max=maxs;
			}
			// Only the first row of the aggregate result is read.
			break;
		}
		map.put("avg", avg+"");
		map.put("max", max);
		cursor.close();
		return map;
	}

}
