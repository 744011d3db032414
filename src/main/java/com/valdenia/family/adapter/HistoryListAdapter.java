/*
 * Lists medical history entries by name and removes an entry when its delete icon is tapped.
 * TypeInt picks the title source: 0 or 2 use the personal name and 1 uses the family name. Each
 * entry's own type decides which of the choose and delete icons is visible.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.MedicalHistoryBean;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter{
	Context context;
	List<MedicalHistoryBean> list;
	int TypeInt;
	public HistoryListAdapter(Context context,List<MedicalHistoryBean> list,int TypeInt) {
		this.context=context;
		this.list=list;
		this.TypeInt=TypeInt;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		initView view;
		if(convertView==null){
			view=new initView();
			convertView=LayoutInflater.from(context).inflate(R.layout.history_list_item, null);
			view.relative_list=(RelativeLayout) convertView.findViewById(R.id.relative_list);
			view.image_choose=(ImageView) convertView.findViewById(R.id.image_item);
			view.image_delete=(ImageView) convertView.findViewById(R.id.image_item_delete);
			view.text_title=(TextView) convertView.findViewById(R.id.text_title);
			convertView.setTag(view);
		}else{
			view=(initView) convertView.getTag();
		}
		
		// Any TypeInt other than 0, 1 or 2 sets no title, so a recycled row keeps its previous
		// text.
		if(TypeInt==0 || TypeInt==2){
			
			//个人历史病历
			view.text_title.setText(list.get(position).getMedicalName());
		}else if(TypeInt==1){
			
			//家庭历史病历
			view.text_title.setText(list.get(position).getFamilyMedicalName());
		}
		view.image_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes from the same list object the caller passed in. The position was
				// captured at bind time, but notifyDataSetChanged rebinds every row, giving the
				// remaining rows fresh positions.
				list.remove(position);
				HistoryListAdapter.this.notifyDataSetChanged();
			}
		});
		// Type 2 shows only the choose icon, 1 hides both icons and 3 shows only delete; any other
		// type leaves the visibility a recycled row already had.
		if(list.get(position).getType()==2){
			view.image_choose.setVisibility(View.VISIBLE);
			view.image_delete.setVisibility(View.GONE);
		}else if(list.get(position).getType()==1){
			view.image_choose.setVisibility(View.GONE);
			view.image_delete.setVisibility(View.GONE);
		}else if(list.get(position).getType()==3){
			view.image_choose.setVisibility(View.GONE);
			view.image_delete.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public boolean isEnabled(int position){
		return super.isEnabled(position);
	}

	public class initView {
		RelativeLayout relative_list;
		ImageView image_choose;
		ImageView image_delete;
		TextView text_title;
	}

}
