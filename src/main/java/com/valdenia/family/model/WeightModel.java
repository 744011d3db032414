/*
 * Saves weight records for a user into the SQLite table "Weight" and reads them back for several
 * time windows, using one database handle taken from DataBaseHelper.getInstance in the
 * constructor. Each read runs a parameterised query with the user id, turns each row into a
 * WeightBean (or a WeightBeans when gathering rows with status 0), and closes its cursor before
 * returning. getWeightAVG works over the same windows as the readers but returns only the highest
 * value and the midpoint of the highest and lowest.
 */
package com.valdenia.family.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdenia.family.bean.WeightBean;
import com.valdenia.family.bean.WeightBeans;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.Util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WeightModel {
    /**
     * Set once in the constructor and shared by every method; nothing here opens or closes it.
     */
    private SQLiteDatabase db;

    public WeightModel(Context context) {
        db = DataBaseHelper.getInstance(context);
    }

    /**
     * 将Weight实例数据添加到数据库
     */
    public void addWeights(List<WeightBean> weightBeans) {
        // A single ContentValues is reused for every row; each pass puts all seven keys again, so
        // no field carries over from the previous bean.
        ContentValues values = new ContentValues();

        for (WeightBean bean : weightBeans) {
            values.put("create_date", bean.getCreate_date());
            values.put("update_date", bean.getUpdate_date());
            // The bean's data value is what goes into the weight column; the readers put it back
            // with setData.
            values.put("weight", bean.getData());
            values.put("bmi", bean.getBMI());
            values.put("body_fat", bean.getBodyfat());
            values.put("status", bean.getStatus());
            values.put("user_id", bean.getUser_id());
            // Rows are inserted one at a time in list order, with no transaction around the loop.
            db.insert("Weight", null, values);
        }
    }

    /**
     * 将Weight实例数据添加到数据库
     */
    public void addWeight(WeightBean bean) {
        ContentValues values = new ContentValues();

        values.put("create_date", bean.getCreate_date());
        values.put("update_date", bean.getUpdate_date());
        values.put("weight", bean.getData());
        values.put("body_fat", bean.getBodyfat());
        values.put("bmi", bean.getBMI());
        values.put("status", bean.getStatus());
        values.put("user_id", bean.getUser_id());
        db.insert("Weight", null, values);

    }


    /**
     * 根据user_id 从数据库中查询数据
     */
    public List<WeightBean> findWeightByTimes(String userId, int times) {

        List<WeightBean> weightBeanList = new LinkedList<WeightBean>();
        // The inner query collects the create_date values of the user's newest times rows (LIMIT
        // 0,? means offset 0, count times). The outer query returns every row of the user whose
        // date is among them, oldest first. So if times is 2 and two rows share the second-newest
        // date, three rows come back.
        String sql = "select * from Weight where user_id = ?  " +
                "and create_date in (SELECT create_date FROM Weight where user_id = ? " +
                "ORDER BY create_date desc " +
                "LIMIT 0,?)" + "order by create_date asc";
        // All three arguments are bound as strings, times included.
        Cursor cursor = db.rawQuery(sql, new String[]{userId, userId, times + ""});
        while (cursor.moveToNext()) {
            WeightBean bean = new WeightBean();
            bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
            bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
            bean.setBodyfat(cursor.getString(cursor.getColumnIndex("body_fat")));
            bean.setBMI(cursor.getString(cursor.getColumnIndex("bmi")));
            bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            bean.setData(cursor.getString(cursor.getColumnIndex("weight")));
            weightBeanList.add(bean);
        }
        cursor.close();

        return weightBeanList;
    }

    /**
     * 根据user_id 从数据库中查询数据
     */
    public WeightBean findNewWeights(String userId) {

        String sql = "select *  FROM Weight where user_id = ? " +
                "ORDER BY create_date desc " +
                "LIMIT 0,1";
        Cursor cursor = db.rawQuery(sql, new String[]{userId});
        // When the user has no rows, this empty bean is returned rather than null, with every
        // field left unset.
        WeightBean weightBean = new WeightBean();
        if (cursor.moveToNext()) {
            weightBean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
            weightBean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
            // body_fat is trimmed and set only when Util.isNotNull accepts it; otherwise the field
            // stays unset, unlike the other readers, which copy it as it is.
            if (Util.isNotNull(cursor.getString(cursor.getColumnIndex("body_fat")))){
                weightBean.setBodyfat(cursor.getString(cursor.getColumnIndex("body_fat")).trim());
            }
            weightBean.setBMI(cursor.getString(cursor.getColumnIndex("bmi")));
            weightBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            weightBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            weightBean.setData(cursor.getString(cursor.getColumnIndex("weight")));
        }
        cursor.close();

        return weightBean;
    }

    /**
     * 根据user_id 获取一周体重
     */
    public List<WeightBean> findWeightByWeek(String userId) {

        List<WeightBean> weightBeanList = new LinkedList<WeightBean>();
        // datetime(create_date) is compared as text against the strings from DateUtil. The lower
        // bound counts and the upper one does not, so the bounds must use the same layout as
        // datetime's output for the ordering to hold.
        String sql ="select * from Weight where  user_id = ? " +
                "and datetime(create_date)>=? and datetime(create_date)<? ORDER by \n" +
                "create_date asc ";
        Cursor cursor = db.rawQuery(sql, new String[]{userId,DateUtil.getLastWeek(),DateUtil.getNowTime()});
        while (cursor.moveToNext()) {
            WeightBean bean = new WeightBean();
            bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
            bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
            bean.setBodyfat(cursor.getString(cursor.getColumnIndex("body_fat")));
            bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            bean.setBMI(cursor.getString(cursor.getColumnIndex("bmi")));
            bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            bean.setData(cursor.getString(cursor.getColumnIndex("weight")));
            weightBeanList.add(bean);
        }
        cursor.close();
        return weightBeanList;
    }

    /**
     * 查询未上传(status = 0)的体重数据
     */
    public List<WeightBeans> findUnUploadWeight(String userId) {

        List<WeightBeans> weightBeanList = new LinkedList<WeightBeans>();
        // Status 0 marks rows not yet uploaded. Only five columns are copied into WeightBeans, and
        // no ORDER BY is given, so the row order is whatever SQLite returns.
        String sql = "select * from Weight where  user_id = ? and status = 0 ";
        Cursor cursor = db.rawQuery(sql, new String[]{userId});
        while (cursor.moveToNext()) {
            WeightBeans bean = new WeightBeans();
            bean.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
            bean.setBodyfat(cursor.getString(cursor.getColumnIndex("body_fat")));
            bean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            bean.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
            bean.setBmi(cursor.getString(cursor.getColumnIndex("bmi")));
            weightBeanList.add(bean);
        }
        cursor.close();
        return weightBeanList;
    }

    /**
     * 根据月份获取体重数据
     */
    public List<WeightBean> findWeightByMonth(String userId,String month) {

        List<WeightBean> weightBeanList = new LinkedList<WeightBean>();
        String sql = "select * from Weight where user_id =? and create_date like ? ORDER by \n" +
                "create_date asc ";
        // The month is wrapped in %, so a row matches when its create_date contains the month text
        // anywhere in it.
        Cursor cursor = db.rawQuery(sql, new String[]{userId, "%" + month + "%"});
        while (cursor.moveToNext()) {
            WeightBean bean = new WeightBean();
            bean.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
            bean.setUpdate_date(cursor.getString(cursor.getColumnIndex("update_date")));
            bean.setBodyfat(cursor.getString(cursor.getColumnIndex("body_fat")));
            bean.setBMI(cursor.getString(cursor.getColumnIndex("bmi")));
            bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            bean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            bean.setData(cursor.getString(cursor.getColumnIndex("weight")));
            weightBeanList.add(bean);
        }
        cursor.close();
        return weightBeanList;
    }

    /**
     * 获取最高值和平均值(最高与最低的平均)
     */
    public Map<String, String> getWeightAVG(int type, String userId, String data) {

        Cursor cursor;
        Map<String, String> map = new HashMap<String, String>();
        // type picks the window: 0 means the newest data dates (data holds the count), 1 means
        // last week up to now, and any other value means create_date containing data.
        if (type == 0) {
            String sql = "SELECT Min(weight)  as min ,Max(weight) as max from  Weight where  user_id =? and create_date in(SELECT create_date FROM Weight  where user_id = ? order by create_date DESC LIMIT 0,?);\n";
            cursor = db.rawQuery(sql, new String[]{userId,userId,data});
        }else if (type == 1) {
            // Unlike findWeightByWeek, this compares create_date directly, not through datetime(),
            // and both ends count.
            String sql = "SELECT Min(weight) as min,Max(weight) as max from  Weight where  user_id =? and create_date >=? AND create_date <=?\n";
            cursor = db.rawQuery(sql, new String[]{userId, DateUtil.getLastWeek(), DateUtil.getNowTime()});
        }else{
            // The ORDER BY inside the IN subquery does not change which dates match, so the result
            // is the user's min and max over matching dates.
            String sql = "SELECT Min(weight) as min,Max(weight) as max from  Weight where  user_id =? and create_date in(SELECT create_date FROM Weight where user_id =?  and create_date like ? ORDER by create_date desc)";
            cursor = db.rawQuery(sql, new String[]{userId,userId,"%" + data + "%"});
        }

        // These defaults are kept when no row is read or either aggregate is null. Min and Max
        // over zero rows give a single row of nulls, so an empty window yields avg 0.0 and max
        // "0".
        float avg = 0.0f;
        String max = "0";
        if (cursor.moveToNext()) {
            if (Util.isNotNull(cursor.getString(cursor.getColumnIndex("max"))) && Util.isNotNull(cursor.getString(cursor.getColumnIndex("min")))) {
                // avg is the midpoint of the extremes, not the mean of all rows: max 70.4 and min
                // 68.0 give (70.4 + 68.0) / 2 = 69.2. Float.parseFloat throws if either value is
                // not numeric text.
                avg = (Float.parseFloat(cursor.getString(cursor.getColumnIndex("max")))+Float.parseFloat(cursor.getString(cursor.getColumnIndex("min"))))/2;
                max = cursor.getString(cursor.getColumnIndex("max"));
            }

        }
        // The float is turned into text by concatenation, so 69.2 becomes "69.2" and the default
        // becomes "0.0".
        map.put("avg", "" + avg);
        map.put("max",max);
        cursor.close();
        return map;
    }
}
