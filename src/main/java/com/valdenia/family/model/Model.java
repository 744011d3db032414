/*
 * Reads and updates per-user health records kept in six SQLite tables, chosen by an integer type
 * code: 1 blood sugar, 2 blood pressure, 3 steps, 4 weight, 5 mood, 6 sleep. findHistoryByType
 * loads a user's rows newest first and maps them into the bean class for that table.
 * updateStatusByType marks all of a user's rows with status 1 and a shared update_date.
 * findUpdateTimeByType then reads back the latest update_date among status 1 rows, with spaces
 * percent-encoded, so the last two methods work as a mark-then-read pair.
 */
package com.valdenia.family.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdenia.family.bean.BaseBean;
import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.SleepsBean;
import com.valdenia.family.bean.WeightBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Model {

	/**
	 * Handle from DataBaseHelper.getInstance, set once in the constructor.
	 */
	private SQLiteDatabase db;
	
	public Model(Context context){
		
		 db = DataBaseHelper.getInstance(context);
	}
	
	// Maps a record type code (1..6) to its table name; unknown codes give an empty name.
	private String getTableNameByType(int type){
		String tableName = "";
		switch(type){
			case 1:
				tableName = "BloodSugars";
				break;
			case 2:
				tableName = "BloodPressures";
				break;
			case 3:
				tableName = "Step";
				break;
			case 4:
				tableName = "Weight";
				break;
			case 5:
				tableName = "Mood";
				break;
			case 6:
				tableName = "Sleeps";
				break;
		}
		return tableName;
	}
	
	/**
	 * The return type is a wildcard because each type code yields a different bean list, so
	 * callers must know which element class matches the code they passed. Rows are sorted by
	 * create_date descending as text, which is chronological only when every stored value uses the
	 * same fixed-width date format.
	 */
	public List<? extends BaseBean> findHistoryByType(int type,String userId){
		// The table name is concatenated into the SQL text because placeholders can bind only
		// values, not identifiers. The name comes from the fixed mapping above, and only userId is
		// bound.
		String sql = "select * from "+getTableNameByType(type)+" where user_id = ?  ORDER BY create_date desc ";
		String params[] = new String[]{userId};
		Cursor cursor = db.rawQuery(sql, params);
		switch(type){
			case 1:
				List<BloodSugarsBean> listBS = new ArrayList<BloodSugarsBean>();
				while(cursor.moveToNext()){
					BloodSugarsBean bean = new BloodSugarsBean();
					bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
					bean.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
					bean.setValue(cursor.getString(cursor.getColumnIndex("value")));
					bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
					bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
					listBS.add(bean);
				}
				cursor.close();
				return listBS;
			case 2:
				List<BloodPerssureBean> listBP = new ArrayList<BloodPerssureBean>();
				while(cursor.moveToNext()){
					BloodPerssureBean bean = new BloodPerssureBean();
					bean.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
					bean.setHighPressure(cursor.getString(cursor.getColumnIndex("highPressure")));
					bean.setLowPressure(cursor.getString(cursor.getColumnIndex("lowPressure")));
					bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
					bean.setPulse(cursor.getString(cursor.getColumnIndex("pulse")));
					bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
					bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
					listBP.add(bean);
				}
				cursor.close();
				return listBP;
			// Steps here and mood in case 5 both use ChartBean, each storing its own column (step
			// or mood) in the generic data field.
			case 3:
				List<ChartBean> list = new LinkedList<ChartBean>();
				while(cursor.moveToNext()){
					ChartBean bean = new ChartBean();
					bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
					bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
					bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
					bean.setData(cursor.getString(cursor.getColumnIndex("step")));
					list.add(bean);
				}
				cursor.close();
				return list;
			// WeightBean stores the weight column in data, alongside body_fat and bmi.
			case 4:
				List<WeightBean> listWB = new LinkedList<WeightBean>();
				while(cursor.moveToNext()){
					WeightBean bean = new WeightBean();
					bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
					bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
					bean.setBodyfat(cursor.getString(cursor.getColumnIndex("body_fat")));
					bean.setBMI(cursor.getString(cursor.getColumnIndex("bmi")));
					bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
					bean.setData(cursor.getString(cursor.getColumnIndex("weight")));
					listWB.add(bean);
				}
				cursor.close();
				return listWB;
			case 5:
				List<ChartBean> listM = new LinkedList<ChartBean>();
				while(cursor.moveToNext()){
					ChartBean bean = new ChartBean();
					bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
					bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
					bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
					bean.setData(cursor.getString(cursor.getColumnIndex("mood")));
					listM.add(bean);
				}
				cursor.close();
				return listM;
			case 6:
				List<SleepsBean> listS = new LinkedList<SleepsBean>();
				while(cursor.moveToNext()){
					SleepsBean bean = new SleepsBean();
					bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
					bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
					bean.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
					bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
					bean.setWakeTime(cursor.getString(cursor.getColumnIndex("wakeTime")));
					listS.add(bean);
				}
				cursor.close();
				return listS;
		}
		return null;
	}
	
	/**
	 * Sets status to 1 and update_date to the given value on every row of this user in the chosen
	 * table, including rows marked by earlier calls. Afterwards findUpdateTimeByType returns this
	 * update_date whenever it is the newest among the user's status 1 rows.
	 */
	public void updateStatusByType(int type,String userId,String update_date){
		ContentValues value = new ContentValues();
		value.put("status", "1");
		value.put("update_date", update_date);
		db.update(getTableNameByType(type), value, "user_id = ?", new String[]{userId});
	}
	
	public String findUpdateTimeByType(int type,String userId){
		// LIMIT 0,1 skips no rows and returns at most one: the status 1 row with the greatest
		// update_date. The loop below therefore runs once or not at all.
		String sql = "SELECT * from "+getTableNameByType(type)+" where user_id = ? and status = 1  ORDER BY update_date DESC LIMIT 0,1";
		String params[] = new String[]{userId};
		Cursor cursor = db.rawQuery(sql, params);
		// Returned when the user has no status 1 rows, so callers always get a timestamp string.
		String update_time = "1990-01-01 00:00:00";
		while(cursor.moveToNext()){
			update_time = cursor.getString(cursor.getColumnIndex("update_date"));
		}
		cursor.close();
		// Spaces become %20; for example, the default comes back as 1990-01-01%2000:00:00.
		return update_time.replace(" ", "%20");
	}
	
}
