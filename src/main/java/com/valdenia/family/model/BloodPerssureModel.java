/*
 * Stores and reads blood-pressure readings in the BloodPressures table of the SQLite database that
 * DataBaseHelper provides, one row per reading keyed by user_id and ordered by create_date.
 * Callers add single readings or lists. They read readings back as the newest N, the last week, a
 * month match, the single latest one, or the rows still at status 0. Most reads copy each row into
 * a BloodPerssureBean, while the upload query fills BloodPerssureBeans with a converted condition.
 * getBloodPerssuresAVG runs the same three window choices as aggregates to give an average and a
 * maximum.
 */
package com.valdenia.family.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodPerssureBeans;
import com.valdenia.family.enums.BloodPressureEunm;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.Util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 血压业务层
 *
 */
public class BloodPerssureModel {
	/**
	 * Shared by every insert and query here; assigned once in the constructor and not reassigned.
	 */
	private SQLiteDatabase db;

	public BloodPerssureModel(Context context) {
		// The database comes from DataBaseHelper, so a Context is needed before any method can
		// run.
		db = DataBaseHelper.getInstance(context);
	}

	/**
	 * 插入新纪录
	 *
	 * @param bloodPerssureBean
	 */
	public void addBloodPerssure(BloodPerssureBean bloodPerssureBean) {
		// These column names must match those the find methods read back by name through
		// getColumnIndex.
		ContentValues values = new ContentValues();
		values.put("create_date", bloodPerssureBean.getCreate_date());
		values.put("condition", bloodPerssureBean.getCondition());
		values.put("status", bloodPerssureBean.getStatus());
		values.put("user_id", bloodPerssureBean.getUser_id());
		values.put("highPressure", bloodPerssureBean.getHighPressure());
		values.put("lowPressure", bloodPerssureBean.getLowPressure());
		values.put("update_date", bloodPerssureBean.getUpdate_date());
		values.put("pulse", bloodPerssureBean.getPulse());
		// No nullColumnHack is passed; values always holds all eight columns, so the insert never
		// has an empty column set.
		db.insert("BloodPressures", null, values);
	}

	/**
	 * 插入新纪录
	 *
	 * @param bloodPerssureBeans
	 */
	public void addBloodPerssures(List<BloodPerssureBean> bloodPerssureBeans) {
		// One ContentValues is reused for every bean, and each put overwrites the same eight keys,
		// so each insert carries only the current bean's values. An empty list inserts nothing.
		ContentValues values = new ContentValues();
		for (BloodPerssureBean bloodPerssureBean : bloodPerssureBeans) {
			values.put("create_date", bloodPerssureBean.getCreate_date());
			values.put("condition", bloodPerssureBean.getCondition());
			values.put("status", bloodPerssureBean.getStatus());
			values.put("user_id", bloodPerssureBean.getUser_id());
			values.put("highPressure", bloodPerssureBean.getHighPressure());
			values.put("lowPressure", bloodPerssureBean.getLowPressure());
			values.put("update_date", bloodPerssureBean.getUpdate_date());
			values.put("pulse", bloodPerssureBean.getPulse());
			// Rows are inserted one at a time in list order, with no transaction around the loop.
			db.insert("BloodPressures", null, values);

		}

	}

	//血压详情组件 根据记录次数
	public List<BloodPerssureBean> findBloodPerssureByTimes(String userId, int times) {
		List<BloodPerssureBean> bloodPerssureBeans = new LinkedList<BloodPerssureBean>();
		// The subquery takes the create_date values of the user's newest times rows, and the outer
		// query returns every row of that user whose date is among them, oldest first. Rows that
		// share a create_date all come back, so the list can be longer than times. For example,
		// times 7 over dates D1 to D10 keeps D4 to D10 and returns D4 first.
		String sql = "select * from BloodPressures where user_id = ? "+" " +" and create_date in (SELECT create_date FROM BloodPressures  where user_id =?  ORDER BY create_date desc LIMIT 0,?)order by create_date asc";
		// userId fills both user placeholders, and times is bound as text for the LIMIT
		// placeholder.
		Cursor cursor = db.rawQuery(sql, new String[]{userId, userId, times + ""});

		while (cursor.moveToNext()) {
			BloodPerssureBean bean = new BloodPerssureBean();
			bean.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
			bean.setHighPressure(cursor.getString(cursor.getColumnIndex("highPressure")));
			bean.setLowPressure(cursor.getString(cursor.getColumnIndex("lowPressure")));
			bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			bean.setPulse(cursor.getString(cursor.getColumnIndex("pulse")));
			bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			bloodPerssureBeans.add(bean);
		}
		cursor.close();
		return bloodPerssureBeans;
	}

	//血压详情组件 根据周
	public List<BloodPerssureBean> findBloodPerssureByWeek(String userId) {
		List<BloodPerssureBean> bloodPerssureBeans = new LinkedList<BloodPerssureBean>();

		// create_date is passed through datetime(). The lower bound from DateUtil.getLastWeek is
		// inclusive and the upper bound from DateUtil.getNowTime is exclusive, so a reading
		// stamped exactly at the current time is left out.
		String sql = "select * from BloodPressures where  user_id = ? and datetime(create_date)>=? and datetime(create_date)<? ORDER by \n" +
				"create_date asc ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,DateUtil.getLastWeek(), DateUtil.getNowTime()});

		while (cursor.moveToNext()) {
			BloodPerssureBean bean = new BloodPerssureBean();
			bean.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
			bean.setHighPressure(cursor.getString(cursor.getColumnIndex("highPressure")));
			bean.setLowPressure(cursor.getString(cursor.getColumnIndex("lowPressure")));
			bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			bean.setPulse(cursor.getString(cursor.getColumnIndex("pulse")));
			bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			bloodPerssureBeans.add(bean);
		}
		cursor.close();
		return bloodPerssureBeans;
	}

	/** 查找所有未上传的血压*/
	public List<BloodPerssureBeans> findUnUploadBloodPerssure(String userId) {
		List<BloodPerssureBeans> bloodPerssureBeans = new LinkedList<BloodPerssureBeans>();
		// Only rows with status 0 match, and with no ORDER BY they come back in whatever order
		// SQLite yields.
		String sql = "select * from BloodPressures where  user_id = ? and status = 0";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});

		while (cursor.moveToNext()) {
			// These rows go into BloodPerssureBeans rather than BloodPerssureBean, and status and
			// update_date are not copied.
			BloodPerssureBeans bean = new BloodPerssureBeans();
			// The stored condition text is replaced by what BloodPressureEunm.getIndex returns for
			// it, turned into a String.
			bean.setConditions(BloodPressureEunm.getIndex(cursor.getString(cursor.getColumnIndex("condition"))) + "");
			bean.setHighPressure(cursor.getString(cursor.getColumnIndex("highPressure")));
			bean.setLowPressure(cursor.getString(cursor.getColumnIndex("lowPressure")));
			bean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			bean.setPulse(cursor.getString(cursor.getColumnIndex("pulse")));
			bean.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
			bloodPerssureBeans.add(bean);
		}
		cursor.close();
		return bloodPerssureBeans;
	}

	//血压详情组件 根据月
	public List<BloodPerssureBean> findBloodPerssureByMonth(String userId, String month) {
		List<BloodPerssureBean> bloodPerssureBeans = new LinkedList<BloodPerssureBean>();
		String sql = "select * from BloodPressures where user_id =? and create_date like ? ORDER by \n" +
				"create_date asc ";
		// The % wildcards are added here, so callers pass only the bare fragment, and any % or _
		// inside month also acts as a wildcard.
		Cursor cursor = db.rawQuery(sql, new String[]{userId, "%" + month + "%"});

		while (cursor.moveToNext()) {
			BloodPerssureBean bean = new BloodPerssureBean();
			bean.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
			bean.setHighPressure(cursor.getString(cursor.getColumnIndex("highPressure")));
			bean.setLowPressure(cursor.getString(cursor.getColumnIndex("lowPressure")));
			bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			bean.setPulse(cursor.getString(cursor.getColumnIndex("pulse")));
			bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
			bloodPerssureBeans.add(bean);
		}
		cursor.close();
		return bloodPerssureBeans;
	}

	//血压组件 显示距离当前次数最近一次记录
	public BloodPerssureBean findNewBloodPerssure(String userId) {
		String sql = "select * from BloodPressures where user_id =? ORDER by create_date desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		// The bean is created before the cursor is checked, so a user with no readings gets a bean
		// with unset fields, never null.
		BloodPerssureBean bean = new BloodPerssureBean();
		if (cursor.moveToNext()) {

			bean.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
			bean.setHighPressure(cursor.getString(cursor.getColumnIndex("highPressure")));
			bean.setLowPressure(cursor.getString(cursor.getColumnIndex("lowPressure")));
			bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			bean.setPulse(cursor.getString(cursor.getColumnIndex("pulse")));
			bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
		}
		cursor.close();
		return bean;
	}

	//血压详情组件 获取记录最大最小和均值
	public Map<String, String> getBloodPerssuresAVG(int type, String userId, String data) {
		// Returns a map with keys avg and max. Type 0 treats data as a count of newest readings,
		// type 1 ignores data and uses the last week, and any other type treats data as a month
		// fragment for LIKE.
		Cursor cursor = null;
		// These defaults are kept when the Util.isNotNull check fails for max or min; avg then
		// becomes "0.0" and max "0".
		Float avg = 0.0f;
		String max = "0";
		Map<String, String> map = new HashMap<String, String>();
		if (type == 0)//次
		{
			// min is taken from lowPressure and max from highPressure.
			String sql = "SELECT Min(lowPressure) " + " as min ,Max(highPressure) as max from  BloodPressures where  user_id =? and create_date in(SELECT create_date FROM BloodPressures  where user_id = ? order by create_date DESC " +
					"LIMIT 0,?);\n";
			cursor = db.rawQuery(sql, new String[]{userId, userId, data});

		} else if (type == 1)//周
		{
			String sql = "SELECT Min(lowPressure) as min ,Max(highPressure) as max  from  BloodPressures where  user_id =? and create_date >=? AND create_date <=?\n";
			// Unlike findBloodPerssureByWeek, this compares the raw create_date text and includes
			// the upper bound.
			cursor = db.rawQuery(sql, new String[]{userId, DateUtil.getLastWeek(), DateUtil.getNowTime()});
		} else {//月
			// The inner ORDER BY does not change which dates match, so this covers all of the
			// user's rows whose create_date contains data.
			String sql = "SELECT Min(lowPressure)  as min ,Max(highPressure) as max  from  BloodPressures where  user_id =? and create_date in(SELECT create_date FROM BloodPressures where user_id =?  and create_date like ? ORDER by create_date desc)";
			cursor = db.rawQuery(sql, new String[]{userId, userId, "%" + data + "%"});
		}

		// An aggregate query without GROUP BY yields one row even when nothing matches, so this
		// branch is reached for every type.
		if (cursor.moveToNext()) {
			if (Util.isNotNull(cursor.getString(cursor.getColumnIndex("max")))
					&& Util.isNotNull(cursor.getString(cursor.getColumnIndex("min")))) {
				// avg is the midpoint of max and min, not the mean of all rows. For example, max
				// "120" and min "80" give 100.0. Values that are not numeric make parseFloat
				// throw.
				avg = (Float.parseFloat(cursor.getString(cursor.getColumnIndex("max"))) + Float.parseFloat(cursor
						.getString(cursor.getColumnIndex("min")))) / 2;
				// max is returned as the raw column text, while min feeds only avg and is not
				// returned.
				max = cursor.getString(cursor.getColumnIndex("max"));
			}

		}
		// avg is turned into text by Float's string conversion, so 85 and 60 give "72.5" and 90
		// and 70 give "80.0".
		map.put("avg", avg + "");
		map.put("max", max);
		// Every type branch above assigns cursor, so it is not null when closed here.
		cursor.close();
		return map;

	}
}
