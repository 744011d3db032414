/*
 * Lists a user's patient cards from the public list, which callers fill and then redraw through
 * update. Each row shows the hospital and card number, a sample marker on the first row until the
 * card_isDelete preference is true, a map button coloured by whether coordinates exist, and a call
 * button. Click handlers are inner classes holding the row position or the hospital data. The
 * delete handler removes the card on the server, then updates the list, its ACache copy and the
 * empty view.
 */
package com.valdenia.family.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.PatientCardActivity;
import com.valdenia.family.activity.personinfo.user.HospitalMapActivity;
import com.valdenia.family.bean.VisitMangeBean;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

import simplecache.ACache;

/**
 * 就诊卡管理
 *
 */
public class TreateCardAdapter extends BaseAdapter {
	public PatientCardActivity patienCardActivity;
	public String userId;
	public TreateCardAdapter(PatientCardActivity patienCardActivity,String userId){
		this.patienCardActivity=patienCardActivity;
		this.userId=userId;
	}
	/**
	 * Filled by the owning activity; getCount returns 0 for null.
	 */
	public List<VisitMangeBean> list=new ArrayList<VisitMangeBean>();
	/**
	 * Set from outside and only shown by the delete handler, once the list becomes empty.
	 */
	public LinearLayout no_data;
	/**
	 * Only redraws; callers change list before calling it.
	 */
	public void update() {

		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView and its holder when one is given, so every view state below is set on
	 * every call to overwrite what a recycled row showed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	final ViewHolder viewHolder;

		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=View.inflate(patienCardActivity, R.layout.treatecard_item, null);
			viewHolder.treatecard_number=(TextView)convertView.findViewById(R.id.treatecard_number);
			viewHolder.treate_card_hospital=(TextView)convertView.findViewById(R.id.treate_card_hospital);
			viewHolder.call=(LinearLayout)convertView.findViewById(R.id.ll_call);
			viewHolder.appiontment_map=(LinearLayout)convertView.findViewById(R.id.ll_appiontment_map);
			viewHolder.map_tv=(TextView)convertView.findViewById(R.id.map_tv);
			viewHolder.map=(ImageView)convertView.findViewById(R.id.map);
			viewHolder.exmaple=(ImageView)convertView.findViewById(R.id.exmaple);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();


		}
		
		// The sample marker shows only on row 0 and only while card_isDelete is false, its
		// default.
		boolean isDelete= SharePreferenceUtil.getBoolean(patienCardActivity, "card_isDelete", false);
		if (position==0&&!isDelete) {
			viewHolder.exmaple.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the marker's space, so rows keep the same layout.
			viewHolder.exmaple.setVisibility(View.INVISIBLE);
		}
		
		VisitMangeBean visitMangeBean= list.get(position);
		viewHolder.treate_card_hospital.setText(visitMangeBean.getHospitalName());
		viewHolder.treatecard_number.setText(visitMangeBean.getPatientCardNum());
		// New listeners per bind capture this row's position and hospital data, replacing those
		// left on a recycled row.
		viewHolder.call.setOnClickListener(new CallClick(position));
		String hospitalLat=visitMangeBean.getHospitalLat();
		String hospitalLng=visitMangeBean.getHospitalLng();
		String hospitalName=visitMangeBean.getHospitalName();
		// The green style needs both coordinates non-empty, while MapClick opens the map unless
		// both are empty.
		if (!TextUtils.isEmpty(hospitalLat)&&!TextUtils.isEmpty(hospitalLng)) {
			viewHolder.map.setImageResource(R.mipmap.map_green);
			viewHolder.map_tv.setTextColor(patienCardActivity.getResources().getColor(R.color.infotext_hospital));
		}else {
			viewHolder.map.setImageResource(R.mipmap.map_gray);
			viewHolder.map_tv.setTextColor(patienCardActivity.getResources().getColor(R.color.order_appointment_item_map_text_no));
		}
		viewHolder. appiontment_map.setOnClickListener(new MapClick(hospitalLat, hospitalLng, hospitalName));
		
		return convertView;
	}
	
	class ViewHolder {
		TextView treatecard_number, treate_card_hospital;
		LinearLayout call, appiontment_map;
		TextView map_tv;
		ImageView exmaple;
		ImageView map;

	}
	/**
	 * Builds a confirm dialog whose confirm button sends a DELETE for the card id at position.
	 * Success removes that entry, rewrites the cached list, redraws, toasts and shows the empty
	 * view when nothing is left; failure toasts and closes the dialog. position is fixed when the
	 * listener is made, so it names whatever entry sits at that index at confirm time.
	 */
	class  TrashClick implements OnClickListener{
		public int position;
		public TrashClick(int position) {
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			final DeleteDialog dialog=new DeleteDialog(patienCardActivity, "删除就诊卡", "您确定删除这个就诊卡和医院信息吗？", "取消", "确定");
			dialog.setLeftClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRightClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VisitMangeBean visitMangeBean= list.get(position);
					RequestQueue reQueue=VolleyUtil.initialize(patienCardActivity);
					String deleteUrl=RequestUrl.DeleteCardUrl+"/"+visitMangeBean.getIdPatientCard();
					Responselistener responselistener=new Responselistener() {
						
						@Override
						public void onResponse(Object response) {
							list.remove(position);
							ACache mCache=ACache.get(patienCardActivity);
		                	// The whole remaining list is stored as Gson JSON under a key built
		                	// from userId.
		                	mCache.put("userInfocachList_"+userId+"_",new Gson().toJson(list));
		                	notifyDataSetChanged();
		                	UIUtil.toast(patienCardActivity, "删除成功", true);
							if (list.size()==0) {
								no_data.setVisibility(View.VISIBLE);
							}
							dialog.dismiss();
						}
						
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(patienCardActivity, "网络异常请稍后重试", Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					};
					reQueue.add(new RequestUtil().JSONRequestDelete(patienCardActivity, deleteUrl, null, responselistener));
				
				}
			});
		}
		
	}

	/**
	 * Opens HospitalMapActivity with the three values as extras; it toasts instead only when both
	 * coordinates are empty.
	 */
	class  MapClick implements OnClickListener{
		private String hospitalLat ;
		private String hospitalLng ;
		private String  hospitalName ;   
		public MapClick(String hospitalLat ,String hospitalLng ,String  hospitalName ) {
			this.hospitalLat=hospitalLat ;
			this.hospitalLng=hospitalLng ;
			this.hospitalName=hospitalName ;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(hospitalLat)&&TextUtils.isEmpty(hospitalLng)) {
				UIUtil.toast(patienCardActivity, "当前地图不可用", true);
			}else {
				Intent intent =new Intent(patienCardActivity,HospitalMapActivity.class);
				intent.putExtra("hospitalLat",hospitalLat);
				intent.putExtra("hospitalLng",hospitalLng);
				intent.putExtra("hospitalName",hospitalName);
				patienCardActivity.startActivity(intent);
			}
		}

	}
	/**
	 * Reads the hospital phone of the row when built; the dialog text and the dial intent both use
	 * the fixed number 114.
	 */
	class CallClick implements OnClickListener{
		public int position;
		String hospitalPhone;
		public CallClick(int position) {
			hospitalPhone=list.get(position).getHospitalPhone();
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			final CommonDialog dialog =new CommonDialog(patienCardActivity, "拨打电话", "您确定要拨打114吗？", "取消", "确定");
			dialog.setLeftClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRightClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
					Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+"114"));
					patienCardActivity.startActivity(intent);
				}
			});
			dialog.show();
		}

	}
	
}
