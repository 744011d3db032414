/*
 * Builds a centered dialog that lists rows of title, content and unit text, followed by a save
 * row. The calls come in order: the constructor reads the default display, builder() inflates the
 * layout and creates the Dialog, addSheetItem appends items, saveCilck sets the save listener, and
 * show() rebuilds every row and then displays the dialog. Tapping a row reports its 1-based
 * position to that item's listener. Save gathers each row's content into a map keyed by title and
 * reports whether any row still shows the placeholder. updateContentByIndex lets callers rewrite a
 * row, for example after a pick made from a row tap.
 */
package com.valdenia.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdenia.family.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单选择框
 * 
 */
public class SheetDialog {

	private Context context;
	private Dialog dialog;
	private Display display;

	private LinearLayout lLayout_content;
	private ScrollView sLayout_content;
	private boolean showTitle = false;
	private List<SheetItem> sheetItemList;
	OnSaveClickListener saveListener;
	/**
	 * Parallel lists, one entry per built row in display order; show() clears them before each
	 * rebuild.
	 */
	List<TextView> itemsContent = new ArrayList<TextView>();
	List<TextView> itemsUnit = new ArrayList<TextView>();
	List<TextView> itemsTitle = new ArrayList<TextView>();
	
	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public SheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Must run before setCancelable, setCanceledOnTouchOutside, show or updateContentByIndex,
	 * because they use dialog and the content layouts set here.
	 */
	public SheetDialog builder() {
		// 获取Dialog布局        
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_actionsheet, null);
	
		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());

		// 获取自定义Dialog布局中的控件
		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		// The dialog takes 90% of the display width, for example 1080 px gives 972.
		double width = display.getWidth()*0.9;
		lp.width = (int)width; // 设置宽度   

		lp.y = 0;
		dialogWindow.setAttributes(lp);

		return this;
	}

	public SheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public SheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 
	 * @param title
	 *            条目名称
	 * @param content
	 *            条目内容
	 * @param unit
	 *            条目单位
	 */
	public SheetDialog addSheetItem(String[] title,String[] content,String[] unit,
			SheetItemColor color, OnSheetItemClickListener listener) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		// Each index becomes one item that shares color and listener, so content and unit need at
		// least title.length entries.
		for(int i=0;i< title.length;i++){
			sheetItemList.add(new SheetItem(title[i],content[i],unit[i], color, listener));
		}
		return this;
	}
	
	
	public SheetDialog saveCilck(OnSaveClickListener listener){
		saveListener = listener;
		return this;
	}

	/**
	 * 设置条目布局
	 */
	private void setSheetItems() {
		// With no items the method returns before the save row is added, so the dialog shows
		// empty.
		if (sheetItemList == null || sheetItemList.size() <= 0) {
			return;
		}

		int size = sheetItemList.size();

		// 添加条目过多的时候控制高度
		if (size >= 7) {
			LinearLayout.LayoutParams params = (LayoutParams) sLayout_content.getLayoutParams();
			params.height = display.getHeight() / 2;
			sLayout_content.setLayoutParams(params);
		}

		// 循环添加条目
		for (int i = 1; i <= size; i++) {
			final int index = i;
			SheetItem sheetItem = sheetItemList.get(i - 1);
			String title = sheetItem.title;
			String content = sheetItem.content;
			String unit = sheetItem.unit;
			SheetItemColor color = sheetItem.color;
			final OnSheetItemClickListener listener = sheetItem.itemClickListener;

			RelativeLayout rela = (RelativeLayout) RelativeLayout.inflate(context,R.layout.view_action_sheet_item, null);
			TextView itemTitle = (TextView) rela.findViewById(R.id.itemTitle);
			TextView itemContent = (TextView) rela.findViewById(R.id.itemContent);
			TextView itemUnit = (TextView) rela.findViewById(R.id.itemUnit);
			
			itemTitle.setText(title);
			itemContent.setText(content);
			itemUnit.setText(unit);
			
			// 按位置设置条目背景
			if (size == 1) {
				rela.setBackgroundResource(R.drawable.actionsheet_single_selector);
			} else {
				// The first row of several gets the top background; a lone row gets the single
				// background instead.
				if (i == 1) {
					rela.setBackgroundResource(R.drawable.actionsheet_top_selector);
				} else if (i >= 1 && i <= size) {
					rela.setBackgroundResource(R.drawable.actionsheet_middle_selector);
				} else {
					rela.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
				}
			}

			final float scale = context.getResources().getDisplayMetrics().density; 
			// Converts 65 dp to pixels with rounding; density 3 gives 195.5, truncated to 195.
			final int height = (int) (65 * scale + 0.5f); 
			// LayoutParams here is LinearLayout.LayoutParams, matching the parent lLayout_content.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		
			rela.setLayoutParams(params);
			
			rela.setOnClickListener( new OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onClick(index);
						}
					});
			
			itemsContent.add(itemContent);
			itemsUnit.add(itemUnit);
			itemsTitle.add(itemTitle);
			lLayout_content.addView(rela);
		}
		
		// The listener is captured when rows are built, so calling saveCilck after show() takes
		// effect only on the next show().
		final OnSaveClickListener savesListener = saveListener;
		TextView textView = new TextView(context);
		textView.setText("保存");
		textView.setTextSize(18);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
		textView.setGravity(Gravity.CENTER);
		final float scale = context.getResources().getDisplayMetrics().density; 
		final int height = (int) (65 * scale + 0.5f); 
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		
		textView.setLayoutParams(params);
		lLayout_content.addView(textView);
			
		textView.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isFinish = true;
						Map<String,String> map = new HashMap<String, String>();
						for(int i=0;i<itemsContent.size();i++){
							// Rows still showing the placeholder "请选择" set isFinish to false but
							// are still added to the map.
							if(itemsContent.get(i).getText().equals("请选择")){
								isFinish = false;
							}
							// Values are trimmed, and a duplicate title overwrites the earlier
							// row's entry.
							map.put(sheetItemList.get(i).title, itemsContent.get(i).getText().toString().trim());
						}
						
						// The dialog is not dismissed here; the listener gets it and decides
						// whether to close it. saveListener must be non-null by the time save is
						// tapped.
						savesListener.onClick(dialog,isFinish,map);
					}
				});
	}

	/**
	 * i is 0-based and valid only after show() has built the rows. Calling show() again rebuilds
	 * the rows and the lists.
	 */
	public void updateContentByIndex(int i,String content,String unit){
		itemsContent.get(i).setText(content);
		itemsUnit.get(i).setText(unit);
	}
	public void show() {
		// Clearing the views and the lists together keeps list index i aligned with row i after
		// each rebuild.
		lLayout_content.removeAllViews();
		itemsContent.clear();
		itemsUnit.clear();
		itemsTitle.clear();
		setSheetItems();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
	public interface OnSaveClickListener{
		void onClick(Dialog dialog, boolean isFinish, Map<String, String> maps);
	}
	public class SheetItem {
		String title;
		String unit;
		String content;
		SheetItemColor color;
		OnSheetItemClickListener itemClickListener;

		public SheetItem(String title, String content,String unit, SheetItemColor color,
				OnSheetItemClickListener itemClickListener) {
			this.title = title;
			this.content = content;
			this.unit = unit;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}
}
