/*
 * Stores and reads blood-sugar readings in the BloodSugars table, one row per reading keyed by
 * user_id and ordered by create_date. Readings are written singly or from a list. They are read
 * back as the newest N, the last week, a month match, the single latest one, or the rows still at
 * status 0, each copied into a BloodSugarsBean. Only the upload query converts condition, through
 * BloodSugarEunm.getIndex. getBloodSugarsAVG aggregates the value column over the same three
 * windows and returns the midpoint of its minimum and maximum together with the maximum.
 */
package com.valdenia.family.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.enums.BloodSugarEunm;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.Util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 血糖业务层
 *
 */
public class BloodSugarsModel {
	/**
	 * Shared by all methods; assigned once from DataBaseHelper in the constructor, so a Context is
	 * needed first.
	 */
	private SQLiteDatabase db;
	//初始化数据库
	public BloodSugarsModel(Context context) {
		db = DataBaseHelper.getInstance(context);
	}

	// 插入新纪录
	public void addBloodSugars(List<BloodSugarsBean> bloodsugarsBeans) {
		// A single ContentValues is reused, and the six keys are overwritten for each bean, so
		// every insert holds only that bean's values. An empty list inserts nothing.
		ContentValues values = new ContentValues();
		for (BloodSugarsBean bloodsuagrsBean : bloodsugarsBeans) {
			values.put("value",
					bloodsuagrsBean.getValue());
			values.put("condition", bloodsuagrsBean.getCondition());
			values.put("status", bloodsuagrsBean.getStatus());
			values.put("user_id", bloodsuagrsBean.getUser_id());
			values.put("create_date", bloodsuagrsBean.getCreate_date());
			values.put("update_date", bloodsuagrsBean.getUpdate_date());
			// Each bean is inserted separately in list order, with no transaction around the loop.
			db.insert("BloodSugars", null, values);
		}
	}

	// 插入新纪录
	public void addBloodSugar(BloodSugarsBean bloodsugarsBean) {
		// Writes the same six columns that the find methods later read back by name.
		ContentValues values = new ContentValues();
		values.put("value",
				bloodsugarsBean.getValue());
		values.put("condition", bloodsugarsBean.getCondition());
		values.put("status", bloodsugarsBean.getStatus());
		values.put("user_id", bloodsugarsBean.getUser_id());
		values.put("create_date", bloodsugarsBean.getCreate_date());
		values.put("update_date",
				bloodsugarsBean.getUpdate_date());
		db.insert("BloodSugars", null, values);

	}

	//血糖详情组件 根据次数
	public List<BloodSugarsBean> findBloodSugarsByTimes(String userId, int times) {
		List<BloodSugarsBean> BloodSugarsBeans = new LinkedList<BloodSugarsBean>();

		// The subquery picks the create_date values of the user's newest times rows, and the outer
		// query returns all matching rows oldest first. Rows sharing a date all return, so the
		// list may exceed times. For example, times 3 over dates D1 to D5 returns D3, D4, D5.
		String sql = "select * from BloodSugars where user_id = ? and create_date in (SELECT create_date FROM BloodSugars   where user_id =?  ORDER BY create_date desc LIMIT 0,?)order by " +
				"create_date asc";
		// userId fills both user placeholders, and times is bound as text for LIMIT.
		Cursor cursor = db.rawQuery(sql, new String[]{userId, userId, times + ""});

		while (cursor.moveToNext()) {
			BloodSugarsBean BloodSugarsBean = new BloodSugarsBean();
			BloodSugarsBean
					.setCreate_date(cursor.getString(cursor
							.getColumnIndex("create_date")));
			BloodSugarsBean.setCondition(cursor.getString(cursor
					.getColumnIndex("condition")));
			BloodSugarsBean.setValue(cursor.getString(cursor
					.getColumnIndex("value")));
			BloodSugarsBean.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			BloodSugarsBean.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			BloodSugarsBean
					.setUpdate_date(cursor.getString(cursor
							.getColumnIndex("update_date")));

			BloodSugarsBeans.add(BloodSugarsBean);
		}
		cursor.close();
		return BloodSugarsBeans;
	}


	//血糖组件 显示距离当前次数最近一次记录
	public BloodSugarsBean findNewBloodSugars(String userId) {
		// Descending create_date with LIMIT 0,1 keeps only the newest reading.
		String sql = "SELECT * FROM BloodSugars   where user_id =?  ORDER BY create_date desc LIMIT 0,1";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		// Created before the cursor is checked, so with no readings the caller gets a bean with
		// unset fields, never null.
		BloodSugarsBean bloodSugarsBean = new BloodSugarsBean();
		if (cursor.moveToNext()) {
			bloodSugarsBean.setCreate_date(cursor.getString(cursor
					.getColumnIndex("create_date")));
			bloodSugarsBean.setCondition(cursor.getString(cursor
					.getColumnIndex("condition")));
			bloodSugarsBean.setValue(cursor.getString(cursor
					.getColumnIndex("value")));
			bloodSugarsBean.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			bloodSugarsBean.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			bloodSugarsBean.setUpdate_date(cursor.getString(cursor
					.getColumnIndex("update_date")));
		}
		cursor.close();
		return bloodSugarsBean;
	}

	//血糖详情组件 根据周
	public List<BloodSugarsBean> findBloodSugarsByWeek(String userId) {

		List<BloodSugarsBean> bloodSugarsBeans = new LinkedList<BloodSugarsBean>();

		// The window runs from last week inclusive up to now exclusive, both compared through
		// datetime(). Results are oldest first, as in the count query.
		String sql = "select * from BloodSugars where  user_id = ? and datetime(create_date)>=? and datetime(create_date)<? ORDER by \n" +
				"create_date asc ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,DateUtil.getLastWeek(), DateUtil.getNowTime()});

		while (cursor.moveToNext()) {
			BloodSugarsBean bloodSugarsBean = new BloodSugarsBean();
			bloodSugarsBean
					.setCreate_date(cursor.getString(cursor
							.getColumnIndex("create_date")));
			bloodSugarsBean.setCondition(cursor.getString(cursor
					.getColumnIndex("condition")));
			bloodSugarsBean.setValue(cursor.getString(cursor
					.getColumnIndex("value")));
			bloodSugarsBean.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			bloodSugarsBean.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			bloodSugarsBean
					.setUpdate_date(cursor.getString(cursor
							.getColumnIndex("update_date")));

			bloodSugarsBeans.add(bloodSugarsBean);
		}
		cursor.close();
		return bloodSugarsBeans;
	}

	/**
	 * 查找所有未上传的血糖
	 *
	 */
	public List<BloodSugarsBean> findUnUploadBloodSugars(String userId) {
		List<BloodSugarsBean> bloodSugarsBeans = new LinkedList<BloodSugarsBean>();

		// Only rows with status 0 match, in no set order since the query has no ORDER BY.
		String sql = "select * from BloodSugars where  user_id = ?  and status = 0";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});

		while (cursor.moveToNext()) {
			BloodSugarsBean bloodSugarsBean = new BloodSugarsBean();
			bloodSugarsBean.setCreate_date(cursor.getString(cursor
					.getColumnIndex("create_date")));
			// Unlike the other find methods, condition here becomes BloodSugarEunm.getIndex of the
			// stored text, turned into a String. status and update_date are still copied.
			bloodSugarsBean
					.setCondition(BloodSugarEunm.getIndex(cursor.getString(cursor
							.getColumnIndex("condition"))) + "");
			bloodSugarsBean.setValue(cursor.getString(cursor
					.getColumnIndex("value")));
			bloodSugarsBean.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			bloodSugarsBean.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			bloodSugarsBean.setUpdate_date(cursor.getString(cursor
					.getColumnIndex("update_date")));

			bloodSugarsBeans.add(bloodSugarsBean);
		}
		cursor.close();
		return bloodSugarsBeans;
	}


	//血糖详情组件 根据月
	public List<BloodSugarsBean> findBloodSugarsByMonth(String userId, String month) {
		List<BloodSugarsBean> bloodSugarsBeans = new LinkedList<BloodSugarsBean>();
		// create_date matches when `month` appears anywhere in it, and an empty month matches all
		// of the user's rows. Results are oldest first.
		String sql = "select * from BloodSugars where user_id =? and create_date like ? ORDER by \n" +
				"create_date asc ";
		// The % wildcards are added here, so any % or _ inside month also acts as a wildcard.
		Cursor cursor = db.rawQuery(sql, new String[]{userId, "%" + month + "%"});

		while (cursor.moveToNext()) {
			BloodSugarsBean bloodSugarsBean = new BloodSugarsBean();
			bloodSugarsBean
					.setCreate_date(cursor.getString(cursor
							.getColumnIndex("create_date")));
			bloodSugarsBean.setCondition(cursor.getString(cursor
					.getColumnIndex("condition")));
			bloodSugarsBean.setValue(cursor.getString(cursor
					.getColumnIndex("value")));
			bloodSugarsBean.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			bloodSugarsBean.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			bloodSugarsBean
					.setUpdate_date(cursor.getString(cursor
							.getColumnIndex("update_date")));

			bloodSugarsBeans.add(bloodSugarsBean);
		}
		cursor.close();
		return bloodSugarsBeans;
	}

	/**
	 * Returns a map with keys avg and max over the value column. Type 0 reads data as a count of
	 * newest readings, type 1 ignores data and uses the last week, and any other type reads data
	 * as a month fragment for LIKE.
	 */
	public Map<String, String> getBloodSugarsAVG(int type, String userId, String data) {
		Cursor cursor = null;
		// Defaults kept when the Util.isNotNull check fails for max or min; avg then becomes "0.0"
		// and max "0".
		Float avg = 0.0f;
		String max = "0";
		Map<String, String> map = new HashMap<String, String>();
		if (type == 0)//次
		{
			// Same subquery as findBloodSugarsByTimes, but min and max run over every user row
			// whose date is among the newest data dates.
			String sql = "SELECT min(value) " +
					" as min ,Max(value) as max from  BloodSugars where  user_id =? and create_date in(SELECT create_date FROM BloodSugars  where user_id = ? order by create_date DESC LIMIT 0,?);\n";

			cursor = db.rawQuery(sql, new String[]{userId, userId, data});
		} else if (type == 1)//周
		{
			String sql = "SELECT min(value) as min,Max(value) as max from  BloodSugars where  user_id =? and create_date >=? AND create_date <=?\n";
			// Compares raw create_date text with both bounds inclusive, unlike
			// findBloodSugarsByWeek, which uses datetime() and excludes the upper bound.
			cursor = db.rawQuery(sql, new String[]{userId, DateUtil.getLastWeek(), DateUtil.getNowTime()});
		} else {//月
			// The inner ORDER BY does not affect which dates match, so this covers all of the
			// user's rows whose create_date contains data.
			String sql = "SELECT min(value) as min,Max(value) as max from  BloodSugars where  user_id =? and create_date in(SELECT create_date FROM BloodSugars where user_id =?  and create_date like ? ORDER by create_date desc)";
			cursor = db.rawQuery(sql, new String[]{userId, userId, "%" + data + "%"});
		}

		// An aggregate query without GROUP BY returns one row, so moveToNext succeeds even when no
		// reading matches.
		if (cursor.moveToNext()) {
			if (Util.isNotNull(cursor.getString(cursor.getColumnIndex("max")))
					&& Util.isNotNull(cursor.getString(cursor.getColumnIndex("min")))) {
				// avg is the midpoint of max and min, not the mean of all rows; max 8 and min 5
				// give 6.5. Text that is not numeric makes parseFloat throw.
				avg = (Float.parseFloat(cursor.getString(cursor
						.getColumnIndex("max"))) + Float.parseFloat(cursor
						.getString(cursor.getColumnIndex("min")))) / 2;
				// max is returned as the column text; min serves only for avg.
				max = cursor.getString(cursor.getColumnIndex("max"));
			}
		}
		// avg goes through Float's string form, so 6.5 stays "6.5" and 7 becomes "7.0".
		map.put("avg", avg + "");
		map.put("max", max);
		// Every type branch assigns cursor, so it is not null when closed here.
		cursor.close();

		return map;

	}
}
