/*
 * Date and time helpers that work on strings. They format the current time and turn "yyyy-MM-dd
 * HH:mm:ss" strings into display forms, weekdays, ages and past-or-future checks. Durations
 * between two HH:mm times are computed through hourConversionToMinutes. Most parsing methods catch
 * ParseException, print it and return a default such as "", null, 0 or the current time.
 */
package com.valdenia.family.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式相关工具类
 *
 */
public class DateUtil {

    /**
     * 获取最近12个月
     *
     * @return
     */
    public static String[] getMonths() {
        Date dateBegin = new Date(System.currentTimeMillis());
        //得到一个Calendar的实例
        Calendar dd = Calendar.getInstance();
        //设置为当前系统时间
        dd.setTime(dateBegin);
        String[] tims = new String[12];
        // Index 0 is the current month and each later slot goes one month further back, because
        // the calendar is formatted before it is moved. The result is twelve "yyyy-MM" strings,
        // newest first.
        for (int i = 0; i < 12; i++) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            String year = sdf.format(dd.getTime());
            dd.add(Calendar.MONTH, -1);
            tims[i] = year;
        }
        return tims;
    }

    /**
     * 获取最近7天时间
     *
     * @return
     */
    public static String getLastWeek() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //得到一个Calendar的实例
        Calendar calendar = Calendar.getInstance();
        //得到7天前的时间
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        Date monday = calendar.getTime();
        String preMonday = sdf.format(monday);
        return preMonday;
    }

    /**
     * 获取当天时间
     *
     * @return
     */
    public static String getNowTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //得到一个Calendar的实例
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        Date monday = calendar.getTime();
        String preMonday = sdf.format(monday);
        return preMonday;
    }

    /**
     * 通过选择的时间获得到所要查询的时分秒
     *
     * @return
     */
    public static String getCreateTime(String day) {
        // Plain text replacement for input shaped like getCurrentDate's output, so "yyyy年MM月dd日"
        // becomes "yyyy-MM-dd 00:00:00". The input is not validated.
        String preMonday = day.replace("年", "-").replace("月", "-").replace("日", "") + " 00:00:00";
        return preMonday;
    }

    public static String getCreateTime(String day, String time) {
        // Same conversion, but with the given time plus ":00" as seconds, so a time of "07:30"
        // ends in " 07:30:00".
        String preMonday = day.replace("年", "-").replace("月", "-").replace("日", "") + " " + time + ":00";
        return preMonday;
    }

    /***
     * // 获得当前时间
     *
     * @param format 时间格式
     * @return
     */
    public static String getCurrentTime(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        String currentTime = sdf.format(date);
        return currentTime;
    }

    /***
     * // 获得当前时间中的"年月日"
     *
     *
     * @return
     */
    public static String getCurrentDate() {
        return getCurrentTime("yyyy年MM月dd日");
    }

    /***
     * // 获得当前时间中的" 时分"
     *
     *
     * @return
     */
    public static String getCurrentTimeBYMMSS() {
        return getCurrentTime("HH:mm");
    }

    /**
     * 获取睡眠时长
     *
     * @param getUp
     * @param sleep
     * @return
     */
    public static String getDurtionByType(String getUp, String sleep, int type) {
        Integer getUpTime = hourConversionToMinutes(getUp);
        Integer sleepTime = hourConversionToMinutes(sleep);
        Integer sleepTimes = 0;
        // A sleep time later than the wake time means the span crosses midnight. Sleep at 23:30
        // (1410) and wake at 07:15 (435) give 1440 - 1410 + 435 = 465 minutes, printed as "7 h45
        // m" for type 1 and "7小时45分钟" otherwise. Equal times give 0.
        if (sleepTime > getUpTime) {
            sleepTimes = 1440 - sleepTime + getUpTime;
        } else if (sleepTime < getUpTime) {
            sleepTimes = getUpTime - sleepTime;
        }
        String hours = "" + sleepTimes / 60;
        String minute = "" + sleepTimes % 60;
        String Str=null;
        if(type== 1) {
            Str = hours+" h"+ minute+" m";
        }
        else {
            Str = hours+"小时"+ minute+"分钟";

        }
        return Str;
    }

    /**
     * Gives the same minute count as getDurtionByType, returned as a number.
     */
    public static Integer getDurtion(String getUp, String sleep) {
        Integer getUpTime = hourConversionToMinutes(getUp);
        Integer sleepTime = hourConversionToMinutes(sleep);
        Integer sleepTimes = 0;
        if (sleepTime > getUpTime) {
            sleepTimes = 1440 - sleepTime + getUpTime;
        } else if (sleepTime < getUpTime) {
            sleepTimes = getUpTime - sleepTime;
        }
        return sleepTimes;
    }

    public static String getDurtionToHours(String getUp, String sleep) {
        Integer getUpTime = hourConversionToMinutes(getUp);
        Integer sleepTime = hourConversionToMinutes(sleep);
        Integer sleepTimes = 0;
        if (sleepTime > getUpTime) {
            sleepTimes = 1440 - sleepTime + getUpTime;
        } else if (sleepTime < getUpTime) {
            sleepTimes = getUpTime - sleepTime;
        }
        // Minutes are divided by 60 as a float, so 465 minutes give "7.75".
        Float hours = Float.parseFloat("" + sleepTimes / 60f);
        return hours + "";
    }

    /**
     * 02:08这样的时间换算成128分钟
     *
     * @param time
     * @return
     */
    public static Integer hourConversionToMinutes(String time) {
        // Splits on the colon, so "02:08" gives 2*60+8 = 128. Parts after the second are ignored,
        // and a string without a colon throws ArrayIndexOutOfBoundsException.
        String[] start = time.split("\\:");
        Integer hour = Integer.parseInt(start[0]) * 60;
        Integer minute = Integer.parseInt(start[1]);
        Integer minutes = hour + minute;
        return minutes;
    }

    /**
     * 判断时间是否为同一天
     *
     * @param time
     * @param time1
     * @return
     */
    public static boolean isSameDay(String time, String time1) {
        boolean isSameDay = false;
        // Compares the first ten characters, the yyyy-MM-dd part, as text. Either string being
        // shorter than ten characters throws.
        if (time.substring(0, 10).equals(time1.substring(0, 10))) {
            isSameDay = true;
        }
        return isSameDay;
    }

    /**
     * 根据出生日期计算年龄
     *
     * @param date
     * @return
     */
    public static int getAge(String date) {
        int age = 0;
        Long currentTime = new Date().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birthday = sdf.parse(date);
            Long birtime = birthday.getTime();
            // Age is the whole days elapsed plus one, divided by 365 and truncated, so 3650 days
            // give 3651 / 365 = 10. A parse failure leaves 0.
            long day = (currentTime - birtime) / (86400000) + 1;
            age = (int) (day / 365F);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * 获取日期对应的星期
     *
     * @param date
     * @return
     */
    public static String getDayOfWeek(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String s = null;
        String[] array = new String[]{"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        try {
            Date appiontTime = sdf.parse(date);
            calendar.setTime(appiontTime);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week - 1 indexes the array.
            // A parse failure returns null.
            s = array[week - 1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getDate(String time) {
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = "";
        try {
            // Reformats the time to "yyyy/MM/dd"; a parse failure returns an empty string.
            Date date = sdfs.parse(time);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
            currentTime = sdfDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime;
    }

    /**
     * 判断是否为过去的时间
     *
     * @param time
     * @return
     */
    public static Boolean isPastTime(String time) {
        Boolean isPastTime = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar appiontTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        try {
            appiontTime.setTime(df.parse(time));
            now.setTime(new Date());
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        // A time exactly equal to now counts as not past; only strictly earlier times return true.
        int result = appiontTime.compareTo(now);
        if (result == 0) {
            isPastTime = false;//此刻時間
        } else if (result < 0){
            isPastTime = true;
        }else{
            isPastTime = false;
        }
        return isPastTime;
    }

    /**
     * 判断是否为晚于现在时间
     *
     * @param time
     * @return
     */
    public static Boolean AppiontTimeAfterNow(String time) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar appiontTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        try {
            appiontTime.setTime(df.parse(time));
            now.setTime(new Date());
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        // after is strict, so a time equal to now returns false.
        return appiontTime.after(now);
    }
    /**
     * str 转 date
     * @param time
     * @return
     */
    public static Date  getDateTime(String time) {
        Date date = new Date();
        // The current time is the fallback both when Util.isNotNull rejects the input and when
        // parsing fails, because date is only replaced on a successful parse.
        if(Util.isNotNull(time)){
            SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = sdfs.parse(time);
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
    /**
     * 格式化时间   2017/01/01 xxx 19:00
     *
     * @param time
     * @return
     */
    public static String parseTime(String time) {
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = "";
        try {
            Date date = sdfs.parse(time);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
            // Output is the date, four spaces, the weekday name from getWeekOfDate, three spaces
            // and then HH:mm. A parse failure returns an empty string.
            currentTime = sdfDate.format(date) + "    " + DateUtil.getWeekOfDate(date) + "   " + sdfTime.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime;
    }

    /**
     * 拆分为日期和时间   [2017/01/01, 19:00]
     *
     * @param time
     * @return
     */
    public static String[] getDateAndTime(String time) {
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The two slots start as null and stay null on a parse failure.
        String[] array = new String[2];
        try {
            Date date = sdfs.parse(time);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
            array[0] = sdfDate.format(date);
            array[1] = sdfTime.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 获取星期
     *
     * @param dt
     * @return
     */
    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // DAY_OF_WEEK 1, which is Sunday, becomes index 0.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }
}
