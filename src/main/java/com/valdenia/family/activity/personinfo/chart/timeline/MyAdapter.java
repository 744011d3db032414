/*
 * Lists the day groups. Each position below the last inflates a header with the day title and an
 * inner ListView, backed by a new ItemAdapter for childData at the same index. The last position
 * inflates a footer. A fresh view is inflated on every call.
 */
package com.valdenia.family.activity.personinfo.chart.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.family.R;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	Context context;
	private List<TitleModel> data;
	private List<List<DataModel>> childData;
	private ItemAdapter itemAdapter;

	/**
	 * 给listview绑定数据，同时更新内容
	 * 
	 */
	public void setData(List<TitleModel> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setChildData(List<List<DataModel>> childData) {
		this.childData = childData;
		notifyDataSetChanged();
	}

	public MyAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {

		// One extra position holds the footer, so three days give a count of 4 with the footer at
		// position 3.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View linearLayout;
		if (position < getCount() - 1) {
			MyView myView = new MyView();
			linearLayout = LayoutInflater.from(context).inflate(
					R.layout.chart_history_listview, null);
			myView.title = (TextView) linearLayout.findViewById(R.id.title);
			myView.lsiListView = (ListView) linearLayout
					.findViewById(R.id.list_global_choise);
			// Only the first group shows its line view.
			if (position == 0) {
				myView.line = linearLayout.findViewById(R.id.line);
				myView.line.setVisibility(View.VISIBLE);
			}
			myView.title.setText(data.get(position).getTitle());
			itemAdapter = new ItemAdapter(context);
			// data and childData must be the same size; the shared index pairs each title with its
			// rows.
			itemAdapter.setChildData(childData.get(position));
			myView.lsiListView.setAdapter(itemAdapter);
			myView.lsiListView.setScrollbarFadingEnabled(false);
		} else {
			linearLayout = LayoutInflater.from(context).inflate(
					R.layout.chart_history_foot, null);
		}
		return linearLayout;
	}

	public class MyView {
		TextView title;
		View line;
		ListView lsiListView;
	}
}
