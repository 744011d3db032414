/*
 * Builds the option columns, default positions and label and unit tables that a record-entry
 * picker uses for health readings and profile fields. Each picker is a List of ArrayList<String>
 * columns, one column per wheel, filled from getArrByRange or the date and time generators, with a
 * one-item column holding a fixed separator or unit between them. getPopWindowContentByType,
 * getPopWindowUnitByType and getDialogUnitByType share the same integer type codes and wrap their
 * answer in an outer map keyed by the category name. getDefultValueByName is keyed by the label
 * strings that getPopWindowUnitByType returns, and getContent serves profile fields by name. Every
 * method is static and builds new collections on each call, so no state is shared between calls.
 */
package com.valdenia.family.activity.personinfo.chart;

import com.valdenia.family.enums.BloodPressureEunm;
import com.valdenia.family.enums.MoodEnum;
import com.valdenia.family.enums.SleepEunm;
import com.valdenia.family.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers and is never instantiated here.
 */
public class AddRecordUtil {

	/**
	 * Reads the year from the first four characters of DateUtil.getNowTime(), so that string must
	 * start with a four-digit year or parseInt throws; lists years newest first down to 2001,
	 * giving (current year − 2000) entries.
	 */
	public static ArrayList<String> getYearData() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = Integer.parseInt(DateUtil.getNowTime().substring(0, 4)); i > 2000; i--) {
			arr.add(String.valueOf(i) + "年");
		}
		return arr;
	}

	/**
	 * Same countdown as getYearData but stops at 1001, which gives a longer range for the birthday
	 * wheel.
	 */
	public static ArrayList<String> getYearDataOs() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = Integer.parseInt(DateUtil.getNowTime().substring(0, 4)); i > 1000; i--) {
			arr.add(String.valueOf(i) + "年");
		}
		return arr;
	}

	/**
	 * Writes each year with a trailing "-" so that a year, getMonthDate and getDayDate pick can be
	 * concatenated straight into yyyy-MM-dd; "1990-" + "05-" + "07" gives "1990-05-07".
	 */
	public static ArrayList<String> getYearDate() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = Integer.parseInt(DateUtil.getNowTime().substring(0, 4)); i > 1000; i--) {
			arr.add(String.valueOf(i) + "-");
		}
		return arr;
	}

	public static ArrayList<String> getMonthData() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			arr.add(String.valueOf(i) + "月");
		}
		return arr;
	}

	/**
	 * Months are zero-padded to two digits with a trailing "-" so they fill the MM- part of the
	 * joined date built from getYearDate.
	 */
	public static ArrayList<String> getMonthDate() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			if (i <= 9) {
				arr.add("0" + String.valueOf(i) + "-");
			} else {
				arr.add(String.valueOf(i) + "-");
			}
		}
		return arr;
	}

	public static ArrayList<String> getDayData() {
		ArrayList<String> arr = new ArrayList<String>();
		// The upper bound is exclusive, so this gives days 1 to 31.
		for (int i = 1; i < 32; i++) {
			arr.add(String.valueOf(i) + "日");
		}
		return arr;
	}

	public static ArrayList<String> getDayDataOs() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 1; i < 32; i++) {
			arr.add(String.valueOf(i) + "日");
		}
		return arr;
	}

	/**
	 * Days are zero-padded and carry no suffix, since they close the joined yyyy-MM-dd string.
	 */
	public static ArrayList<String> getDayDate() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 1; i < 32; i++) {
			if (i < 10) {
				arr.add("0" + String.valueOf(i));
			} else {
				arr.add(String.valueOf(i));
			}
		}
		return arr;
	}

	/**
	 * Two-digit hours 00 to 23; with the ":" column and getMintusData the picks join as HH:mm, for
	 * example "07" + ":" + "05".
	 */
	public static ArrayList<String> getHoursData() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				arr.add("0" + String.valueOf(i));
			} else {
				arr.add(String.valueOf(i));
			}
		}
		return arr;
	}

	/**
	 * Two-digit minutes 00 to 59, padded the same way as hours.
	 */
	public static ArrayList<String> getMintusData() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				arr.add("0" + String.valueOf(i));
			} else {
				arr.add(String.valueOf(i));
			}
		}
		return arr;
	}

	/** 添加记录界面 非特殊字段的默认值 **/
	public static ArrayList<Integer> getDefultValueByName(String indexName) {
		// Stays null for any name not matched below, so callers get null rather than an empty list
		// for unknown fields.
		ArrayList<Integer> defultValue = null;
		switch (indexName) {
		// Three entries, one for each of the three blood-sugar columns (whole part, ".", tenths);
		// used as positions, 2 selects "3" from getArrByRange(1, 50).
		case "血糖（mmol/L）":// 血糖
			defultValue = new ArrayList<Integer>();
			defultValue.add(2);
			defultValue.add(0);
			defultValue.add(0);
			break;
		// Taken as a position in getArrByRange(90, 200), 40 selects 130; the diastolic 40 in
		// 60..120 selects 100, and the pulse 40 in 40..220 selects 80.
		case "收缩压/高压（mmHg)":
			defultValue = new ArrayList<Integer>();
			defultValue.add(40);
			break;
		case "舒张压/低压（mmHg）":
			defultValue = new ArrayList<Integer>();
			defultValue.add(40);
			break;
		case "脉搏（次/分钟)":
			defultValue = new ArrayList<Integer>();
			defultValue.add(40);
			break;
		// Three entries for the weight columns; 49 in getArrByRange(1, 200) selects "50", followed
		// by "." and "0".
		case "体重(kg)":
			defultValue = new ArrayList<Integer>();
			defultValue.add(49);
			defultValue.add(0);
			defultValue.add(0);
			break;
		case "体脂率(%)":
			defultValue = new ArrayList<Integer>();
			defultValue.add(20);
			break;
		// Position 4 is the fifth sleep-quality entry, which getPopWindowContentByType fills from
		// SleepEunm.getValue(5).
		case "睡眠质量":
			defultValue = new ArrayList<Integer>();
			defultValue.add(4);
			break;
		// 110 is a position in the 40..230 height list from getContent, which selects 150.
		case "身高":
			defultValue = new ArrayList<Integer>();
			defultValue.add(110);
			break;
		// The names "0" and "1" map to a single default equal to the name.
		case "0":
			defultValue = new ArrayList<Integer>();
			defultValue.add(0);
			break;
		case "1":
			defultValue = new ArrayList<Integer>();
			defultValue.add(1);
			break;
		}
		return defultValue;
	}

	/** 特殊字符 单位统一存储集合 **/
	public static Map<String, Map<String, String>> getPopWindowUnitByType(int index) {
		// The inner map links each field key to the label shown on the entry screen; those labels
		// are the names getDefultValueByName looks up. Codes not listed fall to default and return
		// an empty outer map.
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		Map<String, String> maps = new HashMap<String, String>();
		switch (index) {
		/** 血糖 **/
		case 1:
			maps.put("血糖", "血糖（mmol/L）");
			maps.put("测量状态", "测量状态");
			maps.put("日期", "日期");
			maps.put("时间", "时间");
			result.put("血糖", maps);
			break;
		/** 血压 **/
		case 2:
			maps.put("收缩压", "收缩压/高压（mmHg)");
			maps.put("舒张压", "舒张压/低压（mmHg）");
			maps.put("脉搏", "脉搏（次/分钟)");
			maps.put("测量状态", "测量状态");
			maps.put("日期", "日期");
			maps.put("时间", "时间");
			result.put("血压", maps);
			break;
		/** 计步 **/
		case 3:
			maps.put("计步", "今日总步数");
			result.put("计步", maps);
			break;
		/** 体重 **/
		case 4:
			maps.put("体重", "体重(kg)");
			maps.put("体脂率", "体脂率(%)");
			maps.put("日期", "日期");
			maps.put("时间", "时间");
			result.put("体重", maps);
			break;
		/** 心情 **/
		case 5:
			maps.put("心情", "");
			result.put("心情", maps);
			break;
		/** 睡眠 **/
		case 6:
			maps.put("入睡时间", "时间");
			maps.put("起床时间", "时间");
			maps.put("日期", "日期");
			maps.put("睡眠质量", "睡眠质量");
			result.put("睡眠", maps);
			break;
		/** 体温 **/
		case 7:
			maps.put("体温", "体温（℃）");
			maps.put("测量部位", "测量部位");
			maps.put("日期", "日期");
			maps.put("时间", "时间");
			result.put("体温", maps);
			break;
		case 10:
			maps.put("生日", "日期");
			result.put("生日", maps);
			break;
		case 11:
			maps.put("身高", "身高");
			result.put("身高", maps);
			break;
		default:
			break;
		}
		return result;
	}

	/** 记录展示界面 单位统一存储集合 **/
	public static Map<String, Map<String, String>> getDialogUnitByType(int index) {
		// Unlike the entry labels, the values here are unit suffixes shown after a stored value,
		// with "" where a field has no unit.
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		Map<String, String> maps = new HashMap<String, String>();
		switch (index) {
		/** 血糖 **/
		case 1:
			maps.put("血糖", "mmol/L");
			maps.put("测量状态", "");
			maps.put("日期", "");
			maps.put("时间", "");
			result.put("血糖", maps);
			break;
		/** 血压 **/
		case 2:
			maps.put("收缩压", "mmHg");
			maps.put("舒张压", "mmHg");
			maps.put("脉搏", "次/分钟");
			maps.put("测量状态", "");
			maps.put("日期", "");
			maps.put("时间", "");
			result.put("血压", maps);
			break;
		/** 计步 **/
		case 3:
			maps.put("计步", "今日总步数");
			result.put("计步", maps);
			break;
		/** 体重 **/
		case 4:
			maps.put("体重", "kg");
			// The unit for body-fat rate carries a leading space, so it is rendered as "21 %"
			// instead of "21%".
			maps.put("体脂率", " %");
			maps.put("日期", "");
			maps.put("时间", "");
			result.put("体重", maps);
			break;
		/** 心情 **/
		case 5:
			maps.put("心情", "");
			result.put("心情", maps);
			break;
		/** 睡眠 **/
		case 6:
			maps.put("入睡时间", "");
			maps.put("起床时间", "");
			maps.put("日期", "");
			maps.put("睡眠质量", "");
			result.put("睡眠", maps);
			break;
		/** 体温 **/
		case 7:
			maps.put("体温", "体温（℃）");
			maps.put("测量部位", "测量部位");
			maps.put("日期", "日期");
			maps.put("时间", "时间");
			result.put("体温", maps);
			break;
		case 10:
			maps.put("生日", "日期");
			result.put("生日", maps);
			break;
		case 11:
			maps.put("身高", "身高");
			result.put("身高", maps);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Both bounds are inclusive, so (90, 200) yields 111 strings, and a start above end yields an
	 * empty list.
	 */
	public static ArrayList<String> getArrByRange(int start, int end) {
		ArrayList<String> aArr = new ArrayList<String>();
		/** 整数部分 **/
		for (int i = start; i <= end; i++) {
			aArr.add(i + "");
		}
		return aArr;
	}

	/** 特殊界面 存储数据 **/
	public static Map<String, Map<String, List<ArrayList<String>>>> getPopWindowContentByType(int index) {
		// These two single-item separator columns are reused across cases, so the same list object
		// appears in several pickers within one result.
		ArrayList<String> eArr = new ArrayList<String>() {
			{
				add(".");
			}
		};
		ArrayList<String> Arr = new ArrayList<String>() {
			{
				add(":");
			}
		};
		Map<String, Map<String, List<ArrayList<String>>>> result = new HashMap<String, Map<String, List<ArrayList<String>>>>();
		Map<String, List<ArrayList<String>>> maps = new HashMap<String, List<ArrayList<String>>>();
		switch (index) {
		/** 血糖 **/
		case 1:
			// Column order is whole part 1–50, the "." separator, then one decimal digit 0–9, so
			// picks 5, ".", 6 read as 5.6.
			List<ArrayList<String>> values = new ArrayList<ArrayList<String>>();
			values.add(getArrByRange(1, 50));
			values.add(eArr);
			values.add(getArrByRange(0, 9));
			maps.put("血糖", values);
			List<ArrayList<String>> values1 = new ArrayList<ArrayList<String>>();
			ArrayList<String> fArr = new ArrayList<String>() {
				{
					add("空腹");
					add("饭后");
				}
			};
			values1.add(fArr);
			maps.put("测量状态", values1);
			result.put("血糖", maps);
			break;
		/** 血压 **/
		case 2:
			List<ArrayList<String>> values2 = new ArrayList<ArrayList<String>>();
			values2.add(getArrByRange(90, 200));
			maps.put("收缩压", values2);
			List<ArrayList<String>> values3 = new ArrayList<ArrayList<String>>();
			values3.add(getArrByRange(60, 120));
			maps.put("舒张压", values3);
			List<ArrayList<String>> values4 = new ArrayList<ArrayList<String>>();
			values4.add(getArrByRange(40, 220));
			maps.put("脉搏", values4);
			List<ArrayList<String>> values5 = new ArrayList<ArrayList<String>>();
			// The order of the three enum values here sets the order of the measurement-state
			// wheel.
			ArrayList<String> perssureStats = new ArrayList<String>() {
				{
					add(BloodPressureEunm.BloodPressure_1.getValue());
					add(BloodPressureEunm.BloodPressure_2.getValue());
					add(BloodPressureEunm.BloodPressure_3.getValue());
				}
			};
			values5.add(perssureStats);
			maps.put("测量状态", values5);
			result.put("血压", maps);
			break;
		/** 计步 **/
		case 3:
			// Five 0–9 digit columns give step counts up to 99999, read left to right; the last
			// column is only the "步" unit label.
			List<ArrayList<String>> values6 = new ArrayList<ArrayList<String>>();
			values6.add(getArrByRange(0, 9));
			values6.add(getArrByRange(0, 9));
			values6.add(getArrByRange(0, 9));
			values6.add(getArrByRange(0, 9));
			values6.add(getArrByRange(0, 9));
			values6.add(new ArrayList<String>() {
				{
					add("步");
				}
			});
			maps.put("计步", values6);
			result.put("计步", maps);
			break;
		/** 体重 **/
		case 4:
			List<ArrayList<String>> value = new ArrayList<ArrayList<String>>();
			value.add(getArrByRange(1, 200));
			value.add(eArr);
			value.add(getArrByRange(0, 9));
			maps.put("体重", value);
			List<ArrayList<String>> value2 = new ArrayList<ArrayList<String>>();
			value2.add(getArrByRange(1, 100));
			maps.put("体脂率", value2);
			result.put("体重", maps);
			break;
		/** 心情 **/
		case 5:
			List<ArrayList<String>> value3 = new ArrayList<ArrayList<String>>();
			// Moods are listed from MOOD_5 down to MOOD_1, so position 0 on the wheel holds
			// MOOD_5.
			ArrayList<String> moodStats1 = new ArrayList<String>() {
				{
					add(MoodEnum.MOOD_5.getValue());
					add(MoodEnum.MOOD_4.getValue());
					add(MoodEnum.MOOD_3.getValue());
					add(MoodEnum.MOOD_2.getValue());
					add(MoodEnum.MOOD_1.getValue());
				}
			};

			value3.add(moodStats1);
			maps.put("心情", value3);
			result.put("心情", maps);
			break;
		/** 睡眠 **/
		case 6:
			List<ArrayList<String>> value4 = new ArrayList<ArrayList<String>>();
			ArrayList<String> sleepStatus = new ArrayList<String>() {
				{
					add(SleepEunm.getValue(1));
					add(SleepEunm.getValue(2));
					add(SleepEunm.getValue(3));
					add(SleepEunm.getValue(4));
					add(SleepEunm.getValue(5));
				}
			};
			value4.add(sleepStatus);
			maps.put("睡眠质量", value4);
			result.put("睡眠", maps);
			break;
		/** 体温 **/
		case 7:
			// Body temperature gets an empty column list, so its picker has no wheels. The
			// variables declared in this case (value5, values8, values9) share the switch block
			// scope, and cases 8, 10 and 11 assign them again instead of declaring new ones;
			// moving these declarations into braces would stop those later cases from compiling.
			List<ArrayList<String>> value5 = new ArrayList<ArrayList<String>>();
			maps.put("体温", value5);
			List<ArrayList<String>> values7 = new ArrayList<ArrayList<String>>();
			ArrayList<String> bodyStatus = new ArrayList<String>() {
				{
					add("口腔");
					add("腋下");
				}
			};
			values7.add(bodyStatus);
			maps.put("测量部位", values7);
			List<ArrayList<String>> values8 = new ArrayList<ArrayList<String>>();
			// The year wheel counts down from the current year to 2001, while the birthday layout
			// counts down from the current year to 1001.
			values8.add(getYearData());
			values8.add(getMonthData());
			// getDayData gives days 1 to 31, as does getDayDataOs used by the birthday layout
			// below. Neither depends on the chosen month.
			values8.add(getDayData());
			maps.put("日期", values8);
			List<ArrayList<String>> values9 = new ArrayList<ArrayList<String>>();
			values9.add(getHoursData());
			values9.add(Arr);
			values9.add(getMintusData());
			maps.put("时间", values9);
			result.put("体温", maps);
			break;
		/** 血脂 **/
		case 8:
			// The same empty list object is stored under all three lipid keys, so a change made
			// through one key shows under the other two.
			value5 = new ArrayList<ArrayList<String>>();
			maps.put("总胆固醇", value5);
			maps.put("高密度脂蛋白", value5);
			maps.put("低密度脂蛋白", value5);
			values8 = new ArrayList<ArrayList<String>>();
			values8.add(getYearData());
			values8.add(getMonthData());
			values8.add(getDayData());
			maps.put("日期", values8);
			values9 = new ArrayList<ArrayList<String>>();
			values9.add(getHoursData());
			values9.add(Arr);
			values9.add(getMintusData());
			maps.put("时间", values9);
			result.put("血脂", maps);
			break;
		/** 生日 **/
		case 10:
			values8 = new ArrayList<ArrayList<String>>();
			// The birthday wheel uses the longer year range down to 1001, without the "-" suffixes
			// that getContent uses for its joined date string.
			values8.add(getYearDataOs());
			values8.add(getMonthData());
			values8.add(getDayDataOs());
			maps.put("生日", values8);
			result.put("生日", maps);
			break;
		case 11:
			value5 = new ArrayList<ArrayList<String>>();
			// The height picker here holds only the "厘米" unit column; the numeric 40–230 height
			// range comes from getContent("身高").
			value5.add(new ArrayList<String>() {
				{
					add("厘米");
				}
			});
			maps.put("身高", value5);
			result.put("身高", maps);
			break;
		}
		return result;
	}

	/** 按字段名获取选项数据 **/
	public static List<ArrayList<String>> getContent(String value) {
		// Names not matched by the switch below leave values null, so callers must check for null.
		ArrayList<String> eArr = new ArrayList<String>() {
			{
				add("0");
				add("1");
				add("2");
				add("3");
				add("4");
				add("5");
				add("6");
				add("7");
				add("8");
				add("9");
			}
		};
		List<ArrayList<String>> values = null;
		switch (value) {
		/** 生日 **/
		case "生日":
			values = new ArrayList<ArrayList<String>>();
			values.add(getYearDate());
			values.add(getMonthDate());
			values.add(getDayDate());
			break;
		/** 性别 **/
		case "性别":
			values = new ArrayList<ArrayList<String>>();
			ArrayList<String> sex = new ArrayList<String>() {
				{
					add("男");
					add("女");
				}
			};
			values.add(sex);
			break;
		/** 吸烟史 **/
		case "吸烟史":
			values = new ArrayList<ArrayList<String>>();
			ArrayList<String> smoke = new ArrayList<String>() {
				{
					add("有");
					add("无");
				}
			};
			values.add(smoke);
			break;
		/** 关系 **/
		case "关系":
			// Fourteen relationship options in a single column; the order of the list is the order
			// on the wheel.
			values = new ArrayList<ArrayList<String>>();
			ArrayList<String> moodStats = new ArrayList<String>() {
				{
					add("父亲");
					add("母亲");
					add("岳父");
					add("岳母");
					add("丈夫");
					add("妻子");
					add("爷爷");
					add("奶奶");
					add("外公");
					add("外婆");
					add("儿子");
					add("女儿");
					add("兄妹");
					add("其他");
				}
			};

			values.add(moodStats);
			break;
		// Heights run from 40 to 230 inclusive, 191 entries, matching the default position 110
		// from getDefultValueByName.
		case "身高":
			values = new ArrayList<ArrayList<String>>();
			values.add(getArrByRange(40, 230));
			break;
		}
		return values;
	}

	public static String getHealthRemindByType(int type) {
		// Stays empty for type codes outside 1–6, such as 7 for body temperature, so callers
		// receive "" rather than null.
		String healthRemind = "";
		switch (type) {
		case 1:
			// The tip texts use "\n\n" to separate paragraphs and end with a source line, and they
			// are meant to be shown as multi-line text.
			healthRemind = "血糖异常容易引起糖尿病等代谢性疾病。\n\n几个保持健康血糖的有效方法：\n-养成健康、均衡的饮食习惯\n-保持健康体重\n-戒烟、节制饮酒\n-进行有规律的身体锻炼\n\n资料来源：《英国国民医疗保健服务部门》\n";
			break;
		case 2:
			healthRemind = "高血压是常见的心血管疾病。\n初期无明显症状，后期容易引发诸多并发症。\n\n保持健康血压的小贴士：\n-改善饮食习惯，减少盐的摄入\n-坚持有规律的体育活动\n-保持健康体重\n-调节精神压力\n-戒烟，控制饮酒量\n\n资料来源：《美国心脏协会》\n\n";
			break;
		case 3:
			healthRemind = "散步是提高健康生活质量的最简单方法。\n\n研究表明，每天步行30分钟以上，可以：\n-降低心脏病和中风的风险\n-控制血压、血糖、血脂\n-保持体重，降低肥胖风险\n-改善精神状况\n-降低患骨质疏松症和部分癌症风险\n\n资料来源：《美国心脏协会》\n\n";
			break;
		case 4:
			healthRemind = "BMI是衡量人身体脂肪含量的指标。健康人群应该将BMI保持在18.5 - 25 的范围内。\n\n保持健康BMI的小贴士：\n-适当节食，用低热量的食物填充饥饿感\n-减少钠盐、饱和脂肪酸和糖的摄入量\n-享受更多的体育活动\n\n资料来源：《美国心脏协会》\n\n";
			break;
		case 5:
			healthRemind = "感到幸福、满足、快乐、自信等都是心理健康的表现。此外，还应该保持良好的人际关系、能给周围的人带来快乐。\n\n保持心理健康的有益建议：\n-经常跟亲人、朋友保持联系\n-坚持自己喜欢的体育运动\n-不断学习新的知识\n-不吝赞美和感谢别人\n-珍惜身边的人和事\n\n资料来源：《英国国民医疗保健服务部门》\n\n";
			break;
		case 6:
			healthRemind = "大多数成年人需要的健康睡眠时间为7-9小时。\n\n拥有好睡眠的小贴士：\n-有一个好的睡眠环境\n-避免晚餐吃太饱\n-尝试忘记白天忧虑的事情\n-每天进行适当的体育锻炼\n\n资料来源：《英国国民医疗保健服务部门》\n\n";
			break;
		}
		return healthRemind;
	}
}
