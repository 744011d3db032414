/*
 * Shows a list of articles, each row with an image, name, summary and read count, and recycles
 * rows through a ViewHolder kept as the view's tag; update replaces the backing list and refreshes
 * the list view.
 */
package com.valdenia.family.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.bean.ArticleInfo;
import com.valdenia.family.util.ImageUtil;

import java.util.List;

/**
 * 文章列表适配器
 */
public class ArtileAdapter extends BaseAdapter {
	
	public List<ArticleInfo> list;

	public Context context;

	public ArtileAdapter(Context context, List<ArticleInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing until update supplies
		// data.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The layout is inflated and its views are looked up only for a new row; a recycled row
		// gets its holder back from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.article_listview_item,
					null);
			holder.article_img = (ImageView) convertView.findViewById(R.id.article_img);
			holder.article_name = (TextView) convertView.findViewById(R.id.article_name);
			holder.article_summary = (TextView) convertView.findViewById(R.id.article_summary);
			holder.readNumber = (TextView) convertView.findViewById(R.id.article_read_number);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ArticleInfo articleInfo = list.get(position);
		
		//设置标题
		holder.article_name.setText(articleInfo.getArticleName());
		//设置文章摘要
		holder.article_summary.setText(articleInfo.getSummary());
		//设置阅读数
		holder.readNumber.setText(""+articleInfo.getReadNum());
		//设置ImageView
		ImageUtil.getImageLoader(articleInfo.getListImg(), holder.article_img, R.drawable.article_default_img);
		
		return convertView;
	}

	
	/**
	 * Swaps the list reference and calls notifyDataSetChanged so that getCount and getView read
	 * the new list.
	 */
	public void update(List<ArticleInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public static class ViewHolder {
		public ImageView article_img;
		public TextView article_name;
		public TextView article_summary;
		public TextView readNumber;
	}
}
