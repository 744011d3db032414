/*
 * Keeps step counts in the SQLite table Step, one row per user_id and create_date with a step
 * value, a status flag and an update_date. ChartBean carries the data both ways: its data field is
 * written to and read from the step column. Rows still at status 0 are instead returned as
 * StepBeans with an integer step count. Reads are windowed by count, week or month on create_date
 * text.
 */
package com.valdenia.family.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.StepBean;
import com.valdenia.family.util.DateUtil;

import java.util.LinkedList;
import java.util.List;

public class StepModel {
	
	/**
	 * Handle from DataBaseHelper.getInstance, shared by every method. Each query closes its own
	 * cursor.
	 */
	private SQLiteDatabase db;
	
	public StepModel(Context context){
		db = DataBaseHelper.getInstance(context);
	}
	
	public void addStep(List<ChartBean> stepBeans){
		// One ContentValues is reused. Each put replaces the previous bean's value under the same
		// key before the next insert; an empty list inserts nothing.
		ContentValues values = new ContentValues();
		for (ChartBean chartBean : stepBeans) {
			values.put("create_date", chartBean.getCreate_date());
			values.put("step", chartBean.getData());
			values.put("status", chartBean.getStatus());
			values.put("update_date",chartBean.getUpdate_date());
			values.put("user_id", chartBean.getUser_id());
			db.insert("Step", null, values);
		}
	}
	
	public void addStep(ChartBean chartBean){
		ContentValues values = new ContentValues();
		values.put("create_date", chartBean.getCreate_date());
		values.put("step", chartBean.getData());
		values.put("status", chartBean.getStatus());
		values.put("update_date",chartBean.getUpdate_date());
		values.put("user_id", chartBean.getUser_id());
		db.insert("Step", null, values);
	}
	
	/**
	 * Matches the row by createTime, the existing create_date, and the bean's user id. create_date
	 * can then be rewritten with the bean's own value. With no match, update changes nothing and
	 * inserts no row.
	 */
	public void updateStep(ChartBean chartBean,String createTime){
		ContentValues values = new ContentValues();
		values.put("create_date", chartBean.getCreate_date());
		values.put("step", chartBean.getData());
		values.put("status", chartBean.getStatus());
		values.put("update_date",chartBean.getUpdate_date());
		values.put("user_id", chartBean.getUser_id());
		db.update("Step", values, " create_date =? and user_id =?", new String[]{createTime,chartBean.getUser_id()});
	}
	
	/**
	 * 根据数量拿手环数据
	 * @param times
	 * @return
	 */
	public List<ChartBean> findStepByTimes(String userId,int  times){
		List<ChartBean> stepBeans = new LinkedList<ChartBean>();
		// The subquery selects the newest `times` create_date values; the outer query returns all
		// matching rows in ascending order. For times 5 the result is the last five dates, oldest
		// first. Rows with equal dates all appear.
		String sql ="select * from Step where user_id = ?  and create_date in "
				+"(SELECT create_date FROM Step   where user_id =?  ORDER BY create_date desc LIMIT 0,?)order by create_date asc"; 
		Cursor cursor = db.rawQuery(sql, new String[]{userId,userId,""+times});
		while(cursor.moveToNext()){
			ChartBean chartBean = new ChartBean();
			chartBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			chartBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			chartBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			chartBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			chartBean.setData(cursor.getString(cursor.getColumnIndex("step")));
			stepBeans.add(chartBean);
		}
		cursor.close();
		return stepBeans;
	}
	
	/**
	 * 拿手环 最新一条记录
	 * @param userId
	 * @return
	 */
	public ChartBean findNewStep(String userId){
		List<ChartBean> stepBeans = new LinkedList<ChartBean>();
		String sql = "select * from Step where user_id = ?  ORDER BY create_date desc LIMIT 0,1";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		// An empty ChartBean, never null, is returned when the user has no Step rows.
		ChartBean chartBean = new ChartBean();
		if(cursor.moveToNext()){
			chartBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			chartBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			chartBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			chartBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			chartBean.setData(cursor.getString(cursor.getColumnIndex("step")));
			stepBeans.add(chartBean);
		}
		cursor.close();
		return chartBean;
	}
	
	/**
	 * 周均值只拿一周数据
	 * @return
	 */
	public List<ChartBean> findStepByWeek(String userId){
		List<ChartBean> stepBeans = new LinkedList<ChartBean>();
		// Both sides compare datetime(create_date). The DateUtil.getLastWeek bound is included and
		// the DateUtil.getNowTime bound is excluded.
		String sql = "select * from Step where  user_id = ? and datetime(create_date)>=? and datetime(create_date)<? ORDER by \n" + 
				"create_date asc ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,DateUtil.getLastWeek(),DateUtil.getNowTime()});
		while(cursor.moveToNext()){
			ChartBean chartBean = new ChartBean();
			chartBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			chartBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			chartBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			chartBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			chartBean.setData(cursor.getString(cursor.getColumnIndex("step")));
			stepBeans.add(chartBean);
		}
		cursor.close();
		return stepBeans;
	}
	
	
	public List<StepBean>  findStepUnUpload(String userId){
		List<StepBean> list = new LinkedList<StepBean>();
		String sql = "select * from Step where  user_id = ? and  status = 0 ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		while(cursor.moveToNext()){
			StepBean stepBean = new StepBean();
			stepBean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			stepBean.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
			// Here step is read with getInt, while the ChartBean readers read the same column with
			// getString.
			stepBean.setSteps(cursor.getInt(cursor.getColumnIndex("step")));
			list.add(stepBean);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 月  yyyy-mm
	 * @param month
	 * @return
	 */
	public List<ChartBean> findStepByMonth(String userId,String month){
		List<ChartBean> list = new LinkedList<ChartBean>();
		String sql = "select * from Step where user_id =? and create_date like ? ORDER by \n" + 
				"create_date asc ";
		// The month text is wrapped in %, so it matches anywhere in create_date, not only at its
		// start.
		Cursor cursor = db.rawQuery(sql, new String[]{userId,"%"+month+"%"});
		while(cursor.moveToNext()){
			ChartBean chartBean = new ChartBean();
			chartBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			chartBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			chartBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			chartBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			chartBean.setData(cursor.getString(cursor.getColumnIndex("step")));
			list.add(chartBean);
		}
		cursor.close();
		return list;
	}

}
