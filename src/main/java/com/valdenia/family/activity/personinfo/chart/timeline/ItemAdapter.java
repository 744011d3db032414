/*
 * Renders the rows of one day group. Each DataModel becomes a line with a time label, a colored
 * marker and a run of TextViews built at bind time, one per content string. MyAdapter creates one
 * instance per day and supplies the list through setChildData.
 */
package com.valdenia.family.activity.personinfo.chart.timeline;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.util.DeviceInfoHelper;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
	Context context;
	/**
	 * Must be set before the list asks for rows, since getCount reads it directly.
	 */
	private List<DataModel> childData;

	/**
	 * 给listview绑定数据，同时更新内容
	 * 
	 */
	public void setChildData(List<DataModel> childData) {
		this.childData = childData;
		notifyDataSetChanged();
	}

	public ItemAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {

		return childData.size();
	}

	@Override
	public Object getItem(int position) {
		return childData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is built only when no recycled view is given; it is filled every time.
		viewHoder vHoder;
		// Freshly inflated rows cache their views in a holder stored as the tag, and the line
		// view's height is set once here.
		if (convertView == null) {
			vHoder = new viewHoder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chart_history_item,
					null);
			vHoder.line = (TextView) convertView
					.findViewById(R.id.line);
			vHoder.time = (TextView) convertView.findViewById(R.id.time);
			vHoder.historycolor = (ImageView) convertView.findViewById(R.id.historycolor);
			setHeight(vHoder.line, 0);
			vHoder.content = (LinearLayout) convertView
					.findViewById(R.id.content);
			convertView.setTag(vHoder);
		} else {
			vHoder = (viewHoder) convertView.getTag();
			// A recycled row still carries the TextViews of its previous item; removing them first
			// keeps strings from piling up across binds.
			for (TextView old : vHoder.contents) {
				vHoder.content.removeView(old);
			}
		}
		vHoder.historycolor.setBackgroundResource(childData.get(position).getImageColor());
		// The array is replaced with one sized for this item, so the next recycle removes exactly
		// these views.
		vHoder.contents = new TextView[childData.get(position).getContent().size()];
		vHoder.time.setText(childData.get(position).getTime());
		for (int i = 0; i < childData.get(position).getContent().size(); i++) {
			vHoder.contents[i] = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Margins are dp scaled by screen density, e.g. at density 2.0 the 12 dp margin
			// becomes 24 px.
			if(childData.get(position).getContent().size()>4){
				lp.setMargins((int) (6 * DeviceInfoHelper.screenDensity),0, 0, 0);//内容项多于4个时缩小左边距
			}else{
				lp.setMargins((int) (12 * DeviceInfoHelper.screenDensity),0, 0, 0);//左边是间距
			}
			vHoder.contents[i].setLayoutParams(lp);
			vHoder.contents[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			vHoder.contents[i].setGravity(Gravity.CENTER);
			vHoder.contents[i]
					.setText(childData.get(position).getContent().get(i));

			// Only the last string takes the status color; getTextColor must be a color resource
			// id.
			if (i == childData.get(position).getContent().size() - 1) {
				
				vHoder.contents[i].setTextColor(context.getResources().getColor( 
						childData.get(position).getTextColor()));
			}
			vHoder.content.addView(vHoder.contents[i]);
		}
		return convertView;
	}
	
	public void setHeight(TextView view,int position){
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)view.getLayoutParams();
		// The height is 40 raw pixels and is not scaled by density.
		p.height = 40;
		view.setLayoutParams(p);
	}

	public class viewHoder {
		TextView line;
		TextView time;
		ImageView historycolor;
		LinearLayout content;
		TextView[] contents;
	}
}
