/*
 * Collects health readings for one user through Android dialogs, saves them through one controller
 * per record type, and then notifies the caller. Building an instance opens the UI at once. With
 * hasDialog set, a SheetDialog form lists every field of the chosen chart type, and tapping a row
 * opens a date picker, a time picker or a bottom wheel popup that writes its value back into that
 * row. Without it, a single wheel popup opens and its selection is saved directly. Wheel contents
 * and units come from AddRecordUtil maps keyed first by ChartTypeEnum value and then by item
 * label, so the label strings used here must match those keys.
 */
package com.valdenia.family.activity.personinfo.chart;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jp.wheelview.WheelView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.fragment.AddRecordFragment;
import com.valdenia.family.activity.personinfo.chart.fragment.ChartColorUtil;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.bean.ChartBean;
import com.valdenia.family.bean.SleepsBean;
import com.valdenia.family.bean.WeightBean;
import com.valdenia.family.controller.BloodPerssureContrlloer;
import com.valdenia.family.controller.BloodSugarsContrlloer;
import com.valdenia.family.controller.FamilyContrlloer;
import com.valdenia.family.controller.MoodContrlloer;
import com.valdenia.family.controller.SleepContrlloer;
import com.valdenia.family.controller.StepContrlloer;
import com.valdenia.family.controller.WeightContrlloer;
import com.valdenia.family.enums.ChartTypeEnum;
import com.valdenia.family.enums.MoodEnum;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.DateHelper;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.view.SheetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Holds the wheel widgets of the most recently inflated popup and one controller per record type;
 * the constructors create the controllers and every dialog callback reuses them.
 */
public class PopWheelView {
	WheelView mWheelView1;
	WheelView mWheelView2;
	WheelView mWheelView3;
	WheelView mWheelView4;
	WheelView mWheelView5;
	WheelView mWheelView6;
	/**
	 * The six wheels in layout order; column i of a content list is bound to entry i, so a content
	 * list can have at most six columns.
	 */
	WheelView[] mWeelViews;
	private LayoutInflater mInflater;
	TextView tv_itemUnit;
	TextView tv_item_ok;
	/**
	 * Used for every dialog and must be an Activity, because the wheel popups cast it to reach the
	 * window manager.
	 */
	final Context mContext;
	int mIndex;
	/**
	 * True selects the multi-row form, false the single wheel popup.
	 */
	boolean hasDialog;
	/**
	 * Owner of every saved record; it can differ from the logged-in user, which the weight height
	 * lookup relies on.
	 */
	String userId;
	/**
	 * Invoked after each save so the caller can refresh; filling a form row or getting a rejected
	 * form does not invoke it.
	 */
	AddRecordFragment.addCallBack callBack;
	BloodSugarsContrlloer bloodSugarsContrlloer;
	BloodPerssureContrlloer bloodPerssureContrlloer;
	WeightContrlloer weightContrlloer;
	SleepContrlloer sleepContrlloer;
	MoodContrlloer moodContrlloer;
	StepContrlloer stepContrlloer;
	/**
	 * Read for the logged-in user id, whose absence brings up the login dialog, and for that
	 * user's height.
	 */
	SharePreferenceUtil spUtil;

	/**
	 * Stores the arguments, creates the controllers and immediately shows the UI for index, so a
	 * dialog appears as a side effect of construction; spUtil must be set before showDialog
	 * because that method reads it.
	 */
	public PopWheelView(final Context context, boolean hasDialog, int index,
			String userId, AddRecordFragment.addCallBack callBack) {
		mContext = context;
		mIndex = index;
		this.hasDialog = hasDialog;
		this.userId = userId;
		this.callBack = callBack;
		bloodSugarsContrlloer = new BloodSugarsContrlloer(context);
		bloodPerssureContrlloer = new BloodPerssureContrlloer(context);
		weightContrlloer = new WeightContrlloer(context);
		sleepContrlloer = new SleepContrlloer(context);
		moodContrlloer = new MoodContrlloer(context);
		stepContrlloer = new StepContrlloer(context);
		spUtil = new SharePreferenceUtil(context, "");
		showDialog(index, context, hasDialog);
	}

	/**
	 * In popup mode the item name passed on is the chart type's own value, so the inner maps need
	 * an entry under that same key; the sheet is null and which is 1, so the OK handler saves
	 * rather than filling a row.
	 */
	public void showDialog(final int index, final Context context,
			boolean hasDialog) {
		if (hasDialog) {
			getAddContentByType(index, context);
		} else {
			final Map<String, Map<String, List<ArrayList<String>>>> map = AddRecordUtil
					.getPopWindowContentByType(index);
			final Map<String, Map<String, String>> mapUnits = AddRecordUtil
					.getPopWindowUnitByType(index);
			final Map<String, Map<String, String>> units = AddRecordUtil
					.getDialogUnitByType(index);
			// No logged-in user: the login dialog is shown in place of any input UI.
			if (Util.isNull(spUtil.getUserId())) {
				UserLoginDialog dialog = new UserLoginDialog(context);
				dialog.setToActivity(null);
				dialog.show();
			} else {
				// Only the content map is checked; the two unit maps are read with the same type
				// key.
				if (map != null) {
					showPopWindow(null,
							map.get(ChartTypeEnum.getValue(index)),
							mapUnits.get(ChartTypeEnum.getValue(index)),
							units.get(ChartTypeEnum.getValue(index)),
							ChartTypeEnum.getValue(index), 1);
				}
			}
		}
	}

	/**
	 * Builds the input form for index. Each handled case pairs a label array with an equally long
	 * array of initial row texts (placeholder, current date or current time), registers a save
	 * listener that turns the filled rows into a bean, and registers a row listener that opens the
	 * matching picker.
	 */
	public void getAddContentByType(final int index, final Context context) {
		if (Util.isNull(spUtil.getUserId())) {
			UserLoginDialog dialog = new UserLoginDialog(context);
			dialog.setToActivity(null);
			dialog.show();
		} else {
			// Default date and time rows are taken when the form opens, not when it is saved.
			String date = DateUtil.getCurrentDate();
			String time = DateUtil.getCurrentTimeBYMMSS();

			switch (index) {
			case 1:// 血糖
				final Map<String, Map<String, List<ArrayList<String>>>> map = AddRecordUtil
						.getPopWindowContentByType(index);
				final Map<String, Map<String, String>> mapUnits = AddRecordUtil
						.getPopWindowUnitByType(index);
				final Map<String, Map<String, String>> units = AddRecordUtil
						.getDialogUnitByType(index);
				// Label order fixes row positions: which is 1-based, so tapping the third row
				// gives which = 3 and content_suagar[2], the date label, which showPopWindow
				// routes to a date picker.
				final String[] content_suagar = { "血糖", "测量状态", "日期", "时间" };
				String[] contents_suagar = { "请选择", "请选择", date, time };
				final SheetDialog actionSheetDialog = new SheetDialog(context);
				actionSheetDialog.builder();
				actionSheetDialog.saveCilck(new SheetDialog.OnSaveClickListener() {
					@Override
					public void onClick(Dialog dialog1, boolean isFinish,
							Map<String, String> contents) {

						// isFinish is decided by SheetDialog; when it is false the form stays open
						// and a toast asks for the missing values.
						if (isFinish) {
							BloodSugarsBean bean = new BloodSugarsBean();
							bean.setValue(contents.get(content_suagar[0]));
							bean.setStatus(0);
							// String concatenation turns a missing map entry into the text null
							// instead of a null reference.
							bean.setCondition("" + contents.get(content_suagar[1]));
							bean.setUser_id(userId);
							// The date and time rows are merged into one creation timestamp, while
							// update_date records the moment of saving.
							bean.setCreate_date(DateUtil.getCreateTime(
									contents.get(content_suagar[2]),
									contents.get(content_suagar[3])));
							bean.setUpdate_date(DateUtil.getNowTime());
							bloodSugarsContrlloer.addBloodSugar(bean);
							callBack.onAddRecord();
							dialog1.dismiss();
						} else {
							UIUtil.toast(context, "您还有指标没有输入完成", false);
						}
					}
				});
				// The third argument is an array of per-row units with all slots null; units
				// picked later in a wheel popup arrive through updateContentByIndex.
				actionSheetDialog.addSheetItem(content_suagar, contents_suagar,
						new String[content_suagar.length], 
								SheetDialog.SheetItemColor.Blue,
						new SheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								showPopWindow(actionSheetDialog,
										map.get(ChartTypeEnum.getValue(index)),
										mapUnits.get(ChartTypeEnum
												.getValue(index)),
										units.get(ChartTypeEnum
												.getValue(index)),
										content_suagar[which - 1], which);
							}
						});
				actionSheetDialog.show();
				break;
			case 2:// 血压
				final Map<String, Map<String, List<ArrayList<String>>>> map1 = AddRecordUtil
						.getPopWindowContentByType(index);
				final Map<String, Map<String, String>> mapUnits1 = AddRecordUtil
						.getPopWindowUnitByType(index);
				final Map<String, Map<String, String>> units1 = AddRecordUtil
						.getDialogUnitByType(index);
				// Six rows, so which runs from 1 to 6 here; pressure, pulse and state come from
				// wheels, date and time from pickers.
				final String[] content_xueya = { "收缩压", "舒张压", "脉搏", "测量状态",
						"日期", "时间" };
				String[] contents_xueya = { "请选择", "请选择", "请选择", "请选择", date,
						time };
				final SheetDialog dialog1 = new SheetDialog(context);
				dialog1.builder();
				dialog1.saveCilck(new SheetDialog.OnSaveClickListener() {

					@Override
					public void onClick(Dialog dialog, boolean isFinish,
							Map<String, String> contents) {
						if (isFinish) {
							BloodPerssureBean bean = new BloodPerssureBean();
							// Parsing and re-concatenating drops leading zeros, so a row reading
							// 090 is stored as 90; a row that is not all digits throws
							// NumberFormatException.
							bean.setHighPressure(""
									+ Integer.parseInt(contents.get(
											content_xueya[0]).toString()));
							bean.setLowPressure(""
									+ Integer.parseInt(contents.get(content_xueya[1])));
							// Pulse is stored as the row text without parsing.
							bean.setPulse(contents.get(content_xueya[2]));
							bean.setStatus(0);
							bean.setCondition(""
									+ contents.get(content_xueya[3]));
							bean.setUser_id(userId);
							bean.setCreate_date(DateUtil.getCreateTime(
									contents.get(content_xueya[4]),
									contents.get(content_xueya[5])));
							bean.setUpdate_date(DateUtil.getNowTime());
							bloodPerssureContrlloer.addBloodPerssure(bean);
							callBack.onAddRecord();
							dialog.dismiss();
						} else {
							UIUtil.toast(context, "您还有指标没有输入完成", false);
						}
					}
				});

				dialog1.addSheetItem(content_xueya, contents_xueya,
						new String[content_xueya.length], 
								SheetDialog.SheetItemColor.Blue,
						new SheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								showPopWindow(dialog1,
										map1.get(ChartTypeEnum.getValue(index)),
										mapUnits1.get(ChartTypeEnum
												.getValue(index)),
										units1.get(ChartTypeEnum
												.getValue(index)),
										content_xueya[which - 1], which);
							}
						});
				dialog1.show();
				break;
			case 4:// 体重
				final Map<String, Map<String, List<ArrayList<String>>>> map2 = AddRecordUtil
						.getPopWindowContentByType(index);
				final Map<String, Map<String, String>> mapUnits2 = AddRecordUtil
						.getPopWindowUnitByType(index);
				final Map<String, Map<String, String>> units2 = AddRecordUtil
						.getDialogUnitByType(index);
				final String[] content_tizhong = { "体重", "体脂率", "日期", "时间" };
				// The body fat row starts with a second placeholder that marks it optional.
				String[] contents_tizhong = { "请选择", "请选择(非必选)", date, time };
				final SheetDialog dialog2 = new SheetDialog(context);
				dialog2.builder();
				dialog2.saveCilck(new SheetDialog.OnSaveClickListener() {

					@Override
					public void onClick(Dialog dialog, boolean isFinish,
							Map<String, String> contents) {
						if (isFinish) {
							WeightBean bean = new WeightBean();
							bean.setData(contents.get(content_tizhong[0]));
							// Body fat is set only when the placeholder was replaced; otherwise
							// the bean keeps its default.
							if (!"请选择(非必选)".equals(contents.get(content_tizhong[1]))){
								bean.setBodyfat(contents.get(content_tizhong[1]));
							}
							bean.setUser_id(userId);
							bean.setStatus(0);
							String Height;
							// Height comes from preferences when the record is for the logged-in
							// user, otherwise from that family member's stored profile.
							if (spUtil.getUserId().equals(userId)) {
								Height = spUtil.getHeight();
							} else {
								FamilyContrlloer fController = new FamilyContrlloer(
										context);
								Height = fController.getUser(userId).getHeight();
							}
							// BMI is skipped when no height is known; otherwise the weight row
							// must parse as a double and the height as an integer, or the save
							// throws NumberFormatException.
							if (Util.isNotNull(Height)) {
								bean.setBMI(ChartColorUtil.getBMI(
										Double.parseDouble(contents
												.get(content_tizhong[0])),
										Integer.parseInt(Height)));
							}

							bean.setCreate_date(DateUtil.getCreateTime(
									contents.get(content_tizhong[2]),
									contents.get(content_tizhong[3])));
							bean.setUpdate_date(DateUtil.getNowTime());
							weightContrlloer.addWeight(bean);
							callBack.onAddRecord();
							dialog.dismiss();
						} else {
							UIUtil.toast(context, "您还有指标没有输入完成", false);
						}
					}
				});
				dialog2.addSheetItem(content_tizhong, contents_tizhong,
						new String[content_tizhong.length], 
								SheetDialog.SheetItemColor.Blue,
						new SheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								showPopWindow(dialog2,
										map2.get(ChartTypeEnum.getValue(index)),
										mapUnits2.get(ChartTypeEnum
												.getValue(index)),
										units2.get(ChartTypeEnum
												.getValue(index)),
										content_tizhong[which - 1], which);
							}
						});
				dialog2.show();

				break;
			case 6:// 睡眠
				final Map<String, Map<String, List<ArrayList<String>>>> map3 = AddRecordUtil
						.getPopWindowContentByType(index);
				final Map<String, Map<String, String>> mapUnits3 = AddRecordUtil
						.getPopWindowUnitByType(index);
				final Map<String, Map<String, String>> units3 = AddRecordUtil
						.getDialogUnitByType(index);
				// Both time rows start at the current time; the date row is third and the quality
				// row fourth, and their order drives which - 1 in the row listener.
				final String[] content_shuimian = { "入睡时间", "起床时间", "日期",
						"睡眠质量" };
				String[] contents_shuimian = { time, time, date, "请选择" };
				final SheetDialog dialog3 = new SheetDialog(context);
				dialog3.builder();
				dialog3.saveCilck(new SheetDialog.OnSaveClickListener() {

					@Override
					public void onClick(Dialog dialog, boolean isFinish,
							Map<String, String> contents) {
						if (isFinish) {
							// The newest stored sleep record for this user decides below between
							// update and insert.
							SleepsBean chartBean = sleepContrlloer
									.findNewSleep(userId);
							String createTime = chartBean.getCreate_date();
							SleepsBean bean = new SleepsBean();

							bean.setUser_id(userId);
							bean.setStartTime(contents
									.get(content_shuimian[0]));
							bean.setWakeTime(contents.get(content_shuimian[1]));
							bean.setStatus(0);
							bean.setQuality(contents.get(content_shuimian[3]));
							// The creation date comes from the date row alone; start and wake
							// times are kept as their own text.
							bean.setCreate_date(DateUtil.getCreateTime(contents
									.get(content_shuimian[2])));
							bean.setUpdate_date(DateUtil.getNowTime());

							// When the latest record falls on the same day as the new one, it is
							// overwritten in place, located by its old creation date; an empty
							// date or a different day adds a new record.
							if (Util.isNotNull(createTime)) {
								if (DateUtil.isSameDay(createTime,
										bean.getCreate_date())) {
									sleepContrlloer.updateSleep(bean,
											createTime);
								} else {
									sleepContrlloer.addSleep(bean);
								}
							} else {
								sleepContrlloer.addSleep(bean);
							}

							callBack.onAddRecord();
							dialog.dismiss();
						} else {
							UIUtil.toast(context, "您还有指标没有完成", false);
						}
					}
				});
				dialog3.addSheetItem(content_shuimian, contents_shuimian,
						new String[content_shuimian.length], 
								SheetDialog.SheetItemColor.Blue,
						new SheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								showPopWindow(dialog3,
										map3.get(ChartTypeEnum.getValue(index)),
										mapUnits3.get(ChartTypeEnum
												.getValue(index)),
										units3.get(ChartTypeEnum
												.getValue(index)),
										content_shuimian[which - 1], which);
							}
						});
				dialog3.show();
				break;
			case 7:
				AddRecordUtil.getPopWindowContentByType(index);
				final String[] content_tiwen = { "体温", "测量部位", "时间" };
				break;
			case 8:
				AddRecordUtil.getPopWindowContentByType(index);
				final String[] content_huoyaosu = { "总胆固醇", "高密度脂蛋白",
						"低密度脂蛋白", "日期", "时间" };
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Opens the input for one item. A label equal to the date label gives a date picker, any label
	 * containing the time word gives a 24-hour time picker, and every other label gets the wheel
	 * popup built from map, mapUnit and unit. With a sheet, results go to row which - 1; with a
	 * null sheet the pickers drop their result and the wheel popup saves mood or step records
	 * directly.
	 */
	public void showPopWindow(final SheetDialog actionSheetDialog,
			Map<String, List<ArrayList<String>>> map, Map<String, String> mapUnit, Map<String, String> unit,
			final String itemName, final int which) {
		if (itemName.equals("日期")) {
			final Calendar calendar = Calendar.getInstance();
			DatePickerDialog mDateDialog = new DatePickerDialog(mContext,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based like Calendar.MONTH, so it can be set
							// directly before formatting as yyyy-MM-dd.
							calendar.set(year, monthOfYear, dayOfMonth);
							if (actionSheetDialog != null)
								actionSheetDialog.updateContentByIndex(
										which - 1, DateHelper.getFormatDateTime(
												calendar, "yyyy-MM-dd"), "");
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			mDateDialog.show();
		} else if (itemName.contains("时间")) {
			final Calendar calendar = Calendar.getInstance();
			TimePickerDialog mTimeDialog = new TimePickerDialog(mContext,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Hour and minute are zero-padded to two digits, so 9 and 5 become
							// 09:05.
							String hour = "" + hourOfDay,minutes = "" + minute;
							if (hourOfDay < 10) {
								hour = "0" + hourOfDay;
							}
							if (minute < 10) {
								minutes = "0" + minute;
							}
							if (actionSheetDialog != null)
								actionSheetDialog.updateContentByIndex(
										which - 1, hour + ":" + minutes, "");
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar
							.get(Calendar.MINUTE), true);
			mTimeDialog.show();
		} else {
			// Each call inflates a new popup and repoints the shared wheel fields at it; the OK
			// listener reads those fields, so it sees the wheels of the latest popup.
			mInflater = LayoutInflater.from(mContext);
			View dateView = mInflater.inflate(R.layout.pop_wheelview, null);

			mWheelView1 = (WheelView) dateView.findViewById(R.id.wheel_view1);
			mWheelView2 = (WheelView) dateView.findViewById(R.id.wheel_view2);
			mWheelView3 = (WheelView) dateView.findViewById(R.id.wheel_view3);
			mWheelView4 = (WheelView) dateView.findViewById(R.id.wheel_view4);
			mWheelView5 = (WheelView) dateView.findViewById(R.id.wheel_view5);
			mWheelView6 = (WheelView) dateView.findViewById(R.id.wheel_view6);
			tv_itemUnit = (TextView) dateView.findViewById(R.id.tv_item_uint);
			tv_item_ok = (TextView) dateView.findViewById(R.id.tv_item_ok);
			mWeelViews = new WheelView[] { mWheelView1, mWheelView2,
					mWheelView3, mWheelView4, mWheelView5, mWheelView6 };
			// lists holds one value list per wheel column; dialogUnit is handed back to the form
			// row, while uint is shown beside the wheels and is the key for default positions.
			final List<ArrayList<String>> lists = map.get(itemName);
			final String dialogUnit = unit.get(itemName);
			final String uint = mapUnit.get(itemName);
			tv_itemUnit.setText(uint);
			ArrayList<Integer> arrayList = AddRecordUtil
					.getDefultValueByName(uint);
			// Mood uses a single wheel in mood mode starting at position 1, ignoring the unit
			// defaults.
			if (itemName.equals("心情")) {
				mWheelView1.isMood(true);
				mWheelView1.setData(lists.get(0));
				mWheelView1.setDefault(1);
				mWheelView1.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < lists.size(); i++) {
					mWeelViews[i].setData(lists.get(i));
					// When defaults exist, arrayList needs at least as many entries as there are
					// columns.
					if (Util.isNotNull(arrayList))
						mWeelViews[i].setDefault(arrayList.get(i));
					// A column with only one value can only sit at position 0, which overrides any
					// stored default.
					if(lists.get(i).size() == 1){
						mWeelViews[i].setDefault(0);
					}
					// Only the first lists.size() wheels are made visible here.
					mWeelViews[i].setVisibility(View.VISIBLE);
				}
			}
			// Bottom-anchored dialog stretched to the display width, closable by touching outside.
			final Dialog dialog = new Dialog(mContext, R.style.popDialog);
			dialog.setContentView(dateView);
			dialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// This cast is why mContext must be an Activity.
			WindowManager wm = ((Activity) mContext).getWindowManager();
			Display display = wm.getDefaultDisplay();
			lp.width = display.getWidth(); // 宽度铺满屏幕
			lp.x = 0; // 新位置X坐标
			lp.y = 0; // 新位置Y坐标

			dialogWindow.setAttributes(lp);
			dialog.show();
			tv_item_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String contents = "";
					// The result joins the selected text of each used column in order, so columns
					// reading 1, 2 and 0 give 120.
					for (int i = 0; i < lists.size(); i++) {
						contents += mWeelViews[i].getSelectedText();
					}
					if (actionSheetDialog != null) {
						// DataUtil.clearMath is applied only before writing into a form row; the
						// direct-save branches use the raw joined text.
						contents = DataUtil.clearMath(contents);
						actionSheetDialog.updateContentByIndex(which - 1,
								contents, dialogUnit);
					} else {
						if (itemName.equals("心情")) {
							ChartBean bean = new ChartBean();
							// MoodEnum.getIndex turns the selected mood text back into the number
							// that is stored.
							bean.setData("" + MoodEnum.getIndex(contents));
							bean.setCreate_date(DateUtil.getNowTime());
							bean.setUser_id(userId);
							bean.setStatus(0);
							bean.setUpdate_date(DateUtil.getNowTime());
							moodContrlloer.addMood(bean);
							callBack.onAddRecord();
						}else if(itemName.equals("计步")){
							ChartBean bean = new ChartBean();
							// The step unit character is stripped before parsing, so 5000步 is
							// saved as 5000.
							bean.setData("" + Integer.parseInt(contents.replace("步", "")));
							bean.setCreate_date(DateUtil.getNowTime());
							bean.setUser_id(userId);
							bean.setStatus(0);
							bean.setUpdate_date(DateUtil.getNowTime());
							stepContrlloer.addStep(bean);
							callBack.onAddRecord();
						}
					}
					// The popup closes after every OK, whether it saved, filled a row or did
					// nothing.
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Opens only the step wheel prefilled from allStep; index is used only to fetch the
	 * AddRecordUtil maps, while the entries are always read under the STEP type key.
	 */
	public PopWheelView(final Context context, boolean hasDialog, int index,
			String userId, AddRecordFragment.addCallBack callBack, String allStep) {
		mContext = context;
		this.hasDialog = hasDialog;
		this.userId = userId;
		this.callBack = callBack;
		bloodSugarsContrlloer = new BloodSugarsContrlloer(context);
		bloodPerssureContrlloer = new BloodPerssureContrlloer(context);
		weightContrlloer = new WeightContrlloer(context);
		sleepContrlloer = new SleepContrlloer(context);
		moodContrlloer = new MoodContrlloer(context);
		stepContrlloer = new StepContrlloer(context);
		Map<String, Map<String, List<ArrayList<String>>>> map = AddRecordUtil
				.getPopWindowContentByType(index);
		Map<String, Map<String, String>> mapUnits = AddRecordUtil
				.getPopWindowUnitByType(index);
		Map<String, Map<String, String>> units = AddRecordUtil
				.getDialogUnitByType(index);
		if (map != null) {
			showPopWindowByStep(allStep,
					map.get(ChartTypeEnum.getValue(ChartTypeEnum.STEP.getIndex())),
					mapUnits.get(ChartTypeEnum.getValue(ChartTypeEnum.STEP.getIndex())),
					units.get(ChartTypeEnum.getValue(ChartTypeEnum.STEP.getIndex())),
					ChartTypeEnum.getValue(ChartTypeEnum.STEP.getIndex()));
		}
	}

	/**
	 * Same popup as the wheel branch of showPopWindow, but default positions come from the digits
	 * of allStep instead of the unit table, and OK updates the same-day step record instead of
	 * always adding one.
	 */
	public void showPopWindowByStep(String allStep, Map<String, List<ArrayList<String>>> map, Map<String, String> mapUnit, Map<String, String> unit,
			final String itemName){
		mInflater = LayoutInflater.from(mContext);
		View dateView = mInflater.inflate(R.layout.pop_wheelview, null);

		mWheelView1 = (WheelView) dateView.findViewById(R.id.wheel_view1);
		mWheelView2 = (WheelView) dateView.findViewById(R.id.wheel_view2);
		mWheelView3 = (WheelView) dateView.findViewById(R.id.wheel_view3);
		mWheelView4 = (WheelView) dateView.findViewById(R.id.wheel_view4);
		mWheelView5 = (WheelView) dateView.findViewById(R.id.wheel_view5);
		mWheelView6 = (WheelView) dateView.findViewById(R.id.wheel_view6);
		tv_itemUnit = (TextView) dateView.findViewById(R.id.tv_item_uint);
		tv_item_ok = (TextView) dateView.findViewById(R.id.tv_item_ok);
		mWeelViews = new WheelView[] { mWheelView1, mWheelView2,
				mWheelView3, mWheelView4, mWheelView5, mWheelView6 };
		final List<ArrayList<String>> lists = map.get(itemName);
		String s = unit.get(itemName);
		String uint = mapUnit.get(itemName);
		tv_itemUnit.setText(uint);
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		// Text containing 一 is treated as no count and shown as all zeros.
		if(allStep.contains("一")){
			allStep = "00000";
		}
		// 不足五位时左侧补零
		if(allStep.length() == 1){
			allStep = "0000"+allStep;
		}else if(allStep.length() == 2){
			allStep = "000"+allStep;
		}else if(allStep.length() == 3){
			allStep = "00"+allStep;
		}else if(allStep.length() == 4){
			allStep = "0"+allStep;
		}
		// Strings of five or more characters pass unchanged; 345 has become 00345, so column 0
		// looks for 0 and column 2 for 3.
		char[] strings = allStep.toCharArray();
		// The last column is left out of digit matching, and one index is appended per match, so
		// arrayList.get(i) below assumes exactly one match in each digit column.
		for(int i = 0 ; i < lists.size()-1;i++){
			String defaultValue = (strings[i]+"").toString().trim();
			for(int j = 0 ; j < lists.get(i).size() ; j++){
				String value = lists.get(i).get(j).toString().trim();
				if(value.equals(defaultValue)){
					arrayList.add(j);
				}
			}
		}
		for (int i = 0; i < lists.size(); i++) {
			mWeelViews[i].setData(lists.get(i));
			if(i < lists.size()-1){
				if(Util.isNotNull(arrayList))
					mWeelViews[i].setDefault(arrayList.get(i));
			}else{
				// The last column is always set to position 0 instead of taking a digit default.
				mWeelViews[i].setDefault(0);
			}
			mWeelViews[i].setVisibility(View.VISIBLE);
		}
		final Dialog dialog = new Dialog(mContext, R.style.popDialog);
		dialog.setContentView(dateView);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		WindowManager wm = ((Activity) mContext).getWindowManager();
		Display display = wm.getDefaultDisplay();
		lp.width = display.getWidth(); // 宽度铺满屏幕
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标

		dialogWindow.setAttributes(lp);
		dialog.show();
		tv_item_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contents = "";
				for (int i = 0; i < lists.size(); i++) {
					contents += mWeelViews[i].getSelectedText();
				}
				// Joined selections such as 00345步 lose the unit character and leading zeros and
				// are saved as 345.
				if(itemName.equals("计步")){
					// findNewStep gives the user's latest step record; if it was created on the
					// same day as now it is updated in place, found by its old creation date,
					// otherwise a new record is added.
					ChartBean chartBean = stepContrlloer.findNewStep(userId);
					String createTime = chartBean.getCreate_date();
					ChartBean bean = new ChartBean();
					bean.setData("" + Integer.parseInt(contents.replace("步", "")));
					bean.setCreate_date(DateUtil.getNowTime());
					bean.setUser_id(userId);
					bean.setStatus(0);
					bean.setUpdate_date(DateUtil.getNowTime());
					if(Util.isNotNull(createTime)){
						if(DateUtil.isSameDay(createTime, bean.getCreate_date())){
							stepContrlloer.updateStep(bean, createTime);
						}else{
							stepContrlloer.addStep(bean);
						}
					}else{
						stepContrlloer.addStep(bean);
					}
					// Only the step branch notifies the caller; other item names just close the
					// popup.
					callBack.onAddRecord();
				}
				
				dialog.dismiss();
			}
		});
	}

}
