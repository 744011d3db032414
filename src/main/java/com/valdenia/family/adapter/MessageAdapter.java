/*
 * Shows notification messages with a title, content, time and a colored action label. Type 1
 * messages get the blue appointment link and bar, and type 2 messages get the green fill-in label
 * and bar; any other type keeps what a recycled row last showed. update replaces the list and
 * redraws.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.MessageBean;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter{
	ArrayList<MessageBean> beans;
	Context context;
	/**
	 * Scratch field overwritten on every getView call; it only holds the bean for the row
	 * currently being bound.
	 */
	MessageBean tempBean;
	public MessageAdapter(Context context,ArrayList<MessageBean> beans) {
		this.beans=beans;
		this.context=context;
		
	}
	public void update(ArrayList<MessageBean> beans){
		this.beans=beans;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
			mHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			mHolder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			mHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_see=(TextView) convertView.findViewById(R.id.tv_see);
			mHolder.iv_bar=(ImageView) convertView.findViewById(R.id.iv_bar);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		tempBean=beans.get(position);
		if(tempBean.getType()==1){
			mHolder.tv_see.setText("查看就诊预约");
			mHolder.tv_see.setTextColor(context.getResources().getColor(R.color.message_blue));
			mHolder.iv_bar.setImageDrawable(context.getResources().getDrawable(R.drawable.message_blue_bar));
		}else if(tempBean.getType()==2){
			mHolder.tv_see.setText("去填写");
			mHolder.tv_see.setTextColor(context.getResources().getColor(R.color.message_green));
			mHolder.iv_bar.setImageDrawable(context.getResources().getDrawable(R.drawable.message_green_bar));
		}
		mHolder.tv_title.setText(tempBean.getTitle()==null?"":tempBean.getTitle());
		mHolder.tv_content.setText(tempBean.getContext()==null?"":tempBean.getContext());
		// Keeps the first 16 characters, so a 19-character value loses its last 3. A non-null
		// value shorter than 16 characters throws StringIndexOutOfBoundsException.
		mHolder.tv_time.setText(tempBean.getAppointmentDate()==null?"":tempBean.getAppointmentDate().substring(0, 16));
		return convertView;
	}
	public static class ViewHolder{
		public TextView tv_title,tv_content,tv_time,tv_see;
		public ImageView iv_bar;
	}

}
