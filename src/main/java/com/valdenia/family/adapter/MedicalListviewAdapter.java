/*
 * Shows one row per drug entry with its name, usage, dosage, a thumbnail of its first photo, and a
 * selection checkbox with a delete button. Outside example mode the Activity must be a
 * MedicalHistoryActivity, because the row controls are wired to listeners it creates for each
 * position. Example mode loads photos through ImageUtil and hides the controls. update swaps in a
 * new list and redraws.
 */
package com.valdenia.family.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.DrugAddActivity;
import com.valdenia.family.activity.personinfo.appointment.MedicalHistoryActivity;
import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.bean.DrugAddImageListBean;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.Util;

import java.util.ArrayList;

import simplecache.ACache;

public class MedicalListviewAdapter extends BaseAdapter {

	private Activity context;
	public ArrayList<DrugAddBean> models;
	int userId;
	/**
	 * Appended to the first photo URL both for the cache key and for the download request.
	 */
	String size="@140w_100h.jpg";
	/**
	 * Must be set through isExample before the list is drawn; it changes both how photos load and
	 * whether the controls appear.
	 */
	boolean isExample = false;

	public MedicalListviewAdapter(Activity context,
			ArrayList<DrugAddBean> models, int userId) {
		this.context = context;
		this.models = models;
		this.userId = userId;
	}

	/**
	 * Replaces the list reference rather than copying into it, then redraws every visible row.
	 */
	public void update(ArrayList<DrugAddBean> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	public void isExample(Boolean isExample) {
		this.isExample = isExample;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.medical_history_list_item, null);
			mHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			mHolder.tv_usage = (TextView) convertView
					.findViewById(R.id.tv_usage);
			mHolder.img_usage = (ImageView) convertView
					.findViewById(R.id.img_usage);
			mHolder.img_dosage = (ImageView) convertView
					.findViewById(R.id.img_dosage);
			mHolder.tv_dosage = (TextView) convertView
					.findViewById(R.id.tv_dosage);
			mHolder.img_photo = (ImageView) convertView
					.findViewById(R.id.img_photo);
			mHolder.status = (CheckBox) convertView
					.findViewById(R.id.cv_status);
			mHolder.img_delete = (ImageView) convertView
					.findViewById(R.id.img_delete);
			mHolder.llv_medical_status = (LinearLayout) convertView
					.findViewById(R.id.llv_medical_status);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// A null or empty name, as judged by Util.isNull, is shown as an empty title.
		mHolder.tv_title.setText(Util.isNull(models.get(position).getDrugName())?"":models.get(position).getDrugName());
		// When usage is empty the icon is hidden and the text view is cleared.
		if(Util.isNotNull(models.get(position).getUseMethod())){
			mHolder.tv_usage.setText(models.get(position).getUseMethod());
			mHolder.img_usage.setVisibility(View.VISIBLE);
		}else{
			mHolder.tv_usage.setText("");
			mHolder.img_usage.setVisibility(View.GONE);
		}
		if(Util.isNotNull(models.get(position).getDrugQuantity())){
			mHolder.tv_dosage.setText(models.get(position).getDrugQuantity());
			mHolder.img_dosage.setVisibility(View.VISIBLE);
		}else{
			mHolder.tv_dosage.setText("");
			mHolder.img_dosage.setVisibility(View.GONE);
		}
		// Only the first image is shown, so get(0) below needs the list to hold at least one
		// element.
		if(Util.isNotNull(models.get(position).getDrughistoryimgsList())){
			mHolder.img_photo.setVisibility(View.VISIBLE);
			ACache aCache = ACache.get(context);
			Bitmap bitmap= aCache.getAsBitmap(((DrugAddImageListBean) models.get(position).getDrughistoryimgsList().get(0)).getDrugImgUrl()+size+"_bitmap");
			if (bitmap == null) {
				if(isExample){
					ImageUtil.getImageLoader(((DrugAddImageListBean) models.get(position).getDrughistoryimgsList().get(0)).getDrugImgUrl(), mHolder.img_photo, R.drawable.photo_default);
				}else {
					// The suffixed URL is handed to DrugAddActivity.downLoadImg together with this
					// row's ImageView, so that method paints the view itself.
					DrugAddActivity.downLoadImg(context, null, userId,((DrugAddImageListBean) models.get(position).getDrughistoryimgsList().get(0)).getDrugImgUrl()+size, mHolder.img_photo,null,false);
				}

			} else {
				mHolder.img_photo.setImageBitmap(bitmap);
			}

		}else{
			// INVISIBLE rather than GONE keeps the photo's space, so rows without a photo keep the
			// same layout.
			mHolder.img_photo.setVisibility(View.INVISIBLE);
		}
		// The cast requires the Activity to be a MedicalHistoryActivity. The checkbox state comes
		// from the bean, and taps on the status area go through the Activity's listener, which is
		// given the checkbox.
		if(!isExample){
			mHolder.status.setChecked(models.get(position).getIsSelected());
			mHolder.img_delete.setOnClickListener(((MedicalHistoryActivity) context).onDeleteLisenter(position));
			mHolder.llv_medical_status.setOnClickListener(((MedicalHistoryActivity) context).onSelectLisenter(position, mHolder.status));
		}else{
			// Example rows hide the delete icon and the checkbox instead of wiring them.
			mHolder.img_delete.setVisibility(View.INVISIBLE);
			mHolder.status.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView img_photo,img_usage, img_dosage, img_delete;// 照片、用法、剂量、删除
		public TextView tv_title, tv_usage, tv_dosage;// 药品名称、用法、剂量
		public CheckBox status;// 单选框
		public LinearLayout llv_medical_status; // 改变选中状态
	}
}
