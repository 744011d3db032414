/*
 * Adapts a mixed list to a ListView: String entries become time headers, built in code on every
 * call, and all other entries are cast to FamilyMember and drawn from a recycled row layout held
 * in a ViewHolder. For each member row, getView chooses which value, unit and mood-face views show
 * and sets the row height from the member's message id. Tapping an avatar stores that member in
 * the shared familyMember field and shows a loading dialog. If the member is the current user,
 * toNext runs at once; otherwise a Volley GET checks family membership and toNext runs on success,
 * while failure shows a toast.
 */
package com.valdenia.family.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.main.PoupWindow;
import com.valdenia.family.bean.FamilyMember;
import com.valdenia.family.util.DeviceInfoHelper;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.RoundImageView;

import java.text.DecimalFormat;
import java.util.List;

public class NewsChildAdapter extends BaseAdapter
{
	private static final String TAG = NewsChildAdapter.class.getSimpleName();
	public MainActivity context;	
    public  List<Object> list;
    /**
     * Holder of the row currently being bound; getView overwrites it on every member row, so it
     * never refers to other rows.
     */
    public ViewHolder holder = null;
   public PoupWindow poupWindow;
   private RequestQueue reQueue;
   private LoadingDialog otherLoading;
   public SharePreferenceUtil spUtil;  
   /**
    * Member whose avatar was last tapped. It is set in clickImagHead.onClick before toNext reads
    * it, so toNext depends on a click having come first.
    */
   private FamilyMember familyMember;

	public NewsChildAdapter(MainActivity context, List<Object> list)
	{
		this.context = context;
		this.list = list;
		spUtil = new SharePreferenceUtil(context, "");
		otherLoading = new LoadingDialog(context);
		// One queue per adapter, used only for the same-family request in the avatar click path.
		reQueue = Volley.newRequestQueue(context);
	}
	
	/**
	 * Only swaps the reference; the adapter does not notify the list, so callers must call
	 * notifyDataSetChanged themselves.
	 */
	public void setList(List<Object> list){
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// A null list yields zero rows, so getItem and getView are never asked for a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each entry is either a String header or, by cast, a FamilyMember; no other type is
		// handled.
		Object object = list.get(position);
		View view = null;
		if(object instanceof String){
			String time = (String)object;
			// Headers ignore convertView and build a fresh LinearLayout each time, so they are
			// never recycled.
			LinearLayout layout = new LinearLayout(context);
			view = layout;
			// Sizes are dp times screen density; at density 2.0 this gives 30px padding and a 20px
			// square dot.
			int paddint_value = (int)(15 * DeviceInfoHelper.screenDensity);
			view.setPadding(paddint_value, 0, paddint_value, paddint_value);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			int width_value = (int)(10 * DeviceInfoHelper.screenDensity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_value, width_value);
			View imageView = new View(context);
			
			params.leftMargin = (int)(16.5 * DeviceInfoHelper.screenDensity);
			params.rightMargin = (int)(10 * DeviceInfoHelper.screenDensity);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(R.drawable.little_light_blue);
			layout.addView(imageView);
			TextView text = new TextView(context);
			text.setText(time);
			text.setTextColor(context.getResources().getColor(R.color.gray6));
			layout.addView(text);
		}else {
			FamilyMember familyMember = null;
			// A recycled header is a LinearLayout, so the RelativeLayout check stops it from being
			// reused as a member row and forces a fresh inflate.
			if (convertView == null || !(convertView instanceof RelativeLayout)) {
				
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.group_index_data_item, null);
				holder.headImage = (RoundImageView) convertView.findViewById(R.id.img_app);	//头像
				holder.name = (TextView) convertView.findViewById(R.id.tv_des);	//名字
				holder.update_clock = (TextView) convertView.findViewById(R.id.tv_update_clock); //添加时间
				holder.left_content_value = (TextView) convertView.findViewById(R.id.left_content_value); //左边内容
				holder.left_content_unit = (TextView) convertView.findViewById(R.id.left_content_unit); // 左边单位
				holder.right_content_value = (TextView) convertView.findViewById(R.id.right_content_value); //右边内容
				holder.right_content_unit = (TextView) convertView.findViewById(R.id.right_content_unit); // 右边单位
				holder.mood_face = (ImageView) convertView.findViewById(R.id.img_facial); // 情绪图片
				holder.tv_index = (TextView) convertView.findViewById(R.id.tv_type); 
				holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
				
				// Stores the holder so later calls can skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			familyMember = (FamilyMember) list.get(position);
			ImageUtil.getImageLoader(familyMember.getHeadImg(),holder.headImage);
								
			holder.headImage.setTag(position);
			// Each bind attaches a new listener that captures this row's position.
			holder.headImage.setOnClickListener(new clickImagHead(position));
			holder.name.setText(familyMember.getNickName()); //姓名
			holder.update_clock.setText(familyMember.getTime()); // 时间
			holder.tv_index.setText(familyMember.getContent());
			// The member supplies a drawable resource id, which becomes the badge background.
			holder.tv_index.setBackgroundDrawable(context.getResources().getDrawable(familyMember.getColorResource()));
			
			ViewGroup.LayoutParams lp ;
			BitmapDrawable bitmapDrawable;
			// Recycled rows keep the visibility, padding and text colour of whatever type they
			// showed before, so each case resets what it relies on. An unknown id leaves the
			// previous row's layout and values in place.
			switch (familyMember.getMessageId()) {
			case 1: //血压
				setViewHolder(holder);
			
				// Pressures are joined with a slash, for example 120 and 80 give "120/80".
				holder.left_content_value.setText(familyMember.getHighPressure() + "/" + familyMember.getLowPressure());
				holder.left_content_unit.setText("血压(mmHg)");
				// Padding is cleared because the mood, sleep and steps cases set a 20dp left
				// padding.
				holder.left_content_unit.setPadding(0, 0, 0, 0);
				holder.right_content_value.setText(familyMember.getPulse() + "");
				holder.right_content_unit.setText("脉搏(次/分)");
				// Colour is reset because the sleep case sets gray6 on this field.
				holder.right_content_unit.setTextColor(context.getResources().getColor(R.color.gray4));
				
				lp = holder.relativeLayout.getLayoutParams();
				// Two-column rows are 140dp tall; at density 3.0 that is 420px.
				lp.height = (int)(DeviceInfoHelper.screenDensity * 140);
				holder.relativeLayout.setLayoutParams(lp);
				break;
			case 2://血糖
				setViewHolder(holder);
				
				holder.left_content_value.setText(familyMember.getBloodSugarsValue());
				holder.left_content_unit.setText("血糖(mmol/L)");
				// A condition of 2 shows the after-meal label; any other value, including 0, shows
				// before-meal.
				holder.right_content_value.setText(familyMember.getConditions() == 2 ? "饭后" : "饭前");
				holder.left_content_unit.setPadding(0, 0, 0, 0);
				holder.right_content_unit.setText("状态");
				holder.right_content_unit.setTextColor(context.getResources().getColor(R.color.gray4));
				lp = holder.relativeLayout.getLayoutParams();
				lp.height = (int)(DeviceInfoHelper.screenDensity * 140);
				holder.relativeLayout.setLayoutParams(lp);
				break;
			case 3://心情
				// Mood rows show the face image and use the left unit as a label; both value
				// fields and the right unit are hidden.
				if (holder.mood_face.getVisibility() != View.VISIBLE)
					holder.mood_face.setVisibility(View.VISIBLE);
				if (holder.left_content_value.getVisibility() != View.GONE)
					holder.left_content_value.setVisibility(View.GONE);
				if (holder.right_content_unit.getVisibility() != View.GONE)
					holder.right_content_unit.setVisibility(View.GONE);
				if (holder.right_content_value.getVisibility() != View.GONE)
					holder.right_content_value.setVisibility(View.GONE);
				if (holder.left_content_unit.getVisibility() != View.VISIBLE)
					holder.left_content_unit.setVisibility(View.VISIBLE);
				holder.left_content_unit.setText("心情");
				holder.left_content_unit.setPadding((int)(20 * DeviceInfoHelper.screenDensity), 0, 0, 0);
				 bitmapDrawable = ImageUtil.getBitmap(context, familyMember.getMoodImage());
				holder.mood_face.setBackgroundDrawable(bitmapDrawable);
				
				lp = holder.relativeLayout.getLayoutParams();
				lp.height = (int)(DeviceInfoHelper.screenDensity * 110);
				holder.relativeLayout.setLayoutParams(lp);
				break;
			case 4://睡眠
				// Sleep rows show the duration in the right unit field, not the value field, and
				// recolour it to gray6.
				if (holder.mood_face.getVisibility() == View.VISIBLE)
					holder.mood_face.setVisibility(View.INVISIBLE);
				if (holder.left_content_value.getVisibility() != View.GONE)
					holder.left_content_value.setVisibility(View.GONE);
				if (holder.left_content_unit.getVisibility() != View.VISIBLE)
					holder.left_content_unit.setVisibility(View.VISIBLE);
				if (holder.right_content_value.getVisibility() != View.GONE)
					holder.right_content_value.setVisibility(View.GONE);
				if (holder.right_content_unit.getVisibility() != View.VISIBLE)
					holder.right_content_unit.setVisibility(View.VISIBLE);
				holder.left_content_unit.setText("睡眠");
				holder.right_content_unit.setText(familyMember.getDuration() + "");
				holder.left_content_unit.setPadding((int)(20 * DeviceInfoHelper.screenDensity), 0, 0, 0);
				holder.right_content_unit.setTextColor(context.getResources().getColor(R.color.gray6));
				
				lp = holder.relativeLayout.getLayoutParams();
				lp.height = (int)(DeviceInfoHelper.screenDensity * 110);
				holder.relativeLayout.setLayoutParams(lp);
				break;
			case 5://步数
				if (holder.mood_face.getVisibility() == View.VISIBLE)
					holder.mood_face.setVisibility(View.INVISIBLE);
				if (holder.left_content_value.getVisibility() != View.GONE)
					holder.left_content_value.setVisibility(View.GONE);
				if (holder.left_content_unit.getVisibility() != View.VISIBLE)
					holder.left_content_unit.setVisibility(View.VISIBLE);
				if (holder.right_content_unit.getVisibility() != View.GONE)
					holder.right_content_unit.setVisibility(View.GONE);
				if (holder.right_content_value.getVisibility() != View.VISIBLE)
					holder.right_content_value.setVisibility(View.VISIBLE);
				holder.left_content_unit.setPadding((int)(20 * DeviceInfoHelper.screenDensity), 0, 0, 0);
				holder.left_content_unit.setText("步数");
				// Pattern "0" formats to a whole number, for example 1234.6 becomes "1235".
				DecimalFormat decformat = new DecimalFormat("0");//新建立对象 ：格式化到整数
				holder.right_content_value.setText(decformat.format(familyMember.getSteps()) + "");
				
				lp = holder.relativeLayout.getLayoutParams();
				lp.height = (int)(DeviceInfoHelper.screenDensity * 110);
				holder.relativeLayout.setLayoutParams(lp);
				break;
			case 6://体重
				setViewHolder(holder);
			
				// The weight string must not be null, or trim fails.
				holder.left_content_value.setText(familyMember.getWeight().trim());
				holder.right_content_value.setText(familyMember.getBmi());
				holder.left_content_unit.setText("体重(kg)");
				holder.left_content_unit.setPadding(0, 0, 0, 0);
				holder.right_content_unit.setText("BMI");
				holder.right_content_unit.setTextColor(context.getResources().getColor(R.color.gray4));
				
				lp = holder.relativeLayout.getLayoutParams();
				lp.height = (int)(DeviceInfoHelper.screenDensity * 140);
				holder.relativeLayout.setLayoutParams(lp);
				break;
			default:
				break;
			}
			// Returns the inflated or recycled member row.
			view = convertView;
		}	
		return view;
	}
	
	/**
	 * Dismisses the loading dialog shown by onClick. It is reached either directly, when the
	 * tapped member is the current user, or from the success handler of the same-family request.
	 */
	public void toNext(){
		if (otherLoading.isShowing())
			otherLoading.dismiss();
		// Concatenating with "" gives the string form of the id so it can be compared with the
		// stored user id.
		String createBy = familyMember.getCreateBy() + "";
		createBy.equals(spUtil.getUserId());
		String userId = familyMember.getUserId() + "";
		userId.equals(spUtil.getUserId());
	}

	/**
	 * 血压或体重item,ViewHolder恢复到原始状态
	 * @param holder
	 */
	private void setViewHolder(ViewHolder holder){
		// Restores the two-column layout used by the blood pressure, blood sugar and weight cases:
		// all four value and unit fields are visible and the mood face is hidden.
		if (holder.mood_face.getVisibility() == View.VISIBLE)
			holder.mood_face.setVisibility(View.INVISIBLE);
		if (holder.left_content_value.getVisibility() != View.VISIBLE)
			holder.left_content_value.setVisibility(View.VISIBLE);
		if (holder.left_content_unit.getVisibility() != View.VISIBLE)
			holder.left_content_unit.setVisibility(View.VISIBLE);
		if (holder.right_content_unit.getVisibility() != View.VISIBLE)
			holder.right_content_unit.setVisibility(View.VISIBLE);
		if (holder.right_content_value.getVisibility() != View.VISIBLE)
			holder.right_content_value.setVisibility(View.VISIBLE);
	}


	/**
	 * Caches the row's child views so recycled rows avoid repeated lookups.
	 */
	public static class ViewHolder  {
		/**头像*/
		public RoundImageView headImage;
		/** 名称*/
		public TextView name;
		/** 更新时间*/
		public TextView update_clock;
		/**左边的值*/
		public TextView left_content_value;
		/**左边的单位*/
		public TextView left_content_unit;
		/**右边的值*/
		public TextView right_content_value;
		/**右边的单位*/
		public TextView right_content_unit;
		/**状态类型*/
		public TextView tv_index;
		/** 情绪图片*/
		public ImageView mood_face;
		/**
		 * Container whose height getView sets for each message type.
		 */
		public RelativeLayout relativeLayout;
	}
	
	/**
	 * The list is read at click time, not bind time, so after setList the stored position indexes
	 * the new list.
	 */
	public class clickImagHead implements View.OnClickListener {
		int position;
		public clickImagHead(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {		
			familyMember = (FamilyMember)list.get(position);
		
			ErrorHandler errorHandler = new ErrorHandler() {
				@Override
				public void handler(VolleyError error) {
					// The dialog is dismissed first. A 400 response shows the not-in-same-family
					// message, and any other error, including one with no response, shows the
					// network error message.
					if (otherLoading.isShowing())
						otherLoading.dismiss();
					if (error.networkResponse != null && error.networkResponse.statusCode == 400)
						UIUtil.toast(context, "该成员和您不在一个家庭，无法为您显示成员信息", false);
					else
						UIUtil.toast(context, "网络异常，请稍后重试。", false);
				}
			};
			
			ResponseHandler responseHandler = new ResponseHandler() {
				@Override
				public void handler(Object respBean) {
					// The response body is ignored; success alone leads to toNext.
					toNext();	
				}
			};	
			// The dialog is shown before branching so that toNext can dismiss it on either path.
			otherLoading.show();
			// The stored user id must parse as an integer, or parseInt throws before any request
			// is made.
			if (familyMember.getUserId()  == Integer.parseInt(spUtil.getUserId())) {
				toNext();
			}else {
				//判断是否在同一家庭
				String uriStr = RequestUrl.isSameFamily + spUtil.getUserId() + "/" + familyMember.getUserId();
				reQueue.add(new RequestUtil().StringRequestGET(uriStr, context, responseHandler, errorHandler));
			}	
		}
	}
}
