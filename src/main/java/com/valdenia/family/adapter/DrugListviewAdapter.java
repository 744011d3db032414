/*
 * Shows DrugListviewModel rows with a photo, a title, and usage and dosage lines. The photo is the
 * first image of the row's photo list, loaded with ImageUtil.getImageLoader; if there is none, the
 * sample drawable is shown. Usage and dosage text, together with their icons, are hidden when
 * empty. update swaps in a new list and redraws. Views are recycled through an ItemView holder
 * kept in the row's tag, so each bind sets every visibility and image explicitly.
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
import com.valdenia.family.adapter.model.DrugListviewModel;
import com.valdenia.family.bean.DrugAddImageListBean;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.Util;

import java.util.ArrayList;

/**
 *
 * 用药史的显示Adapter
 */
public class DrugListviewAdapter extends BaseAdapter {
    private Context mContext;
    public ArrayList<DrugListviewModel> drugModel;
    public DrugListviewAdapter(Context context, ArrayList<DrugListviewModel> drugModel) {
        this.mContext = context;
        this.drugModel = drugModel;
    }

    public void update(ArrayList<DrugListviewModel> drugModel) {
        this.drugModel = drugModel;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // drugModel must be non-null; the count is its size.
        return drugModel.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView istemView = null;
        // A new row inflates the layout and stores its holder; a recycled row reuses the stored
        // holder.
        if (convertView == null) {
            istemView = new ItemView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drug_listview_item, null);
            istemView.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
            istemView.text_title = (TextView) convertView.findViewById(R.id.text_title);
            istemView.text_usage = (TextView) convertView.findViewById(R.id.text_usage);
            istemView.img_useage = (ImageView) convertView.findViewById(R.id.img_useage);
            istemView.img_dosage = (ImageView) convertView.findViewById(R.id.img_dosage);
            istemView.text_dosage = (TextView) convertView.findViewById(R.id.text_dosage);
            convertView.setTag(istemView);
        } else {
            istemView = (ItemView) convertView.getTag();
        }
        // When the photo list passes Util.isNotNull, its first element is cast to
        // DrugAddImageListBean and that element's URL is loaded.
        if (Util.isNotNull(drugModel.get(position).getPhoto())) {
            ImageUtil.getImageLoader(((DrugAddImageListBean) drugModel.get(position).getPhoto().get(0)).getDrugImgUrl(), istemView.img_photo, R.drawable.sample_04);
        } else {
            // Resetting to the sample image keeps a recycled row from showing the previous row's
            // photo.
            istemView.img_photo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sample_04));
        }
        // Both branches set visibility for the text and its icon, because a recycled row may still
        // carry the previous row's state.
        if (Util.isNotNull(drugModel.get(position).getUsage())) {
            istemView.text_usage.setVisibility(View.VISIBLE);
            istemView.text_usage.setText(drugModel.get(position).getUsage());
            istemView.img_useage.setVisibility(View.VISIBLE);
        } else {
            istemView.img_useage.setVisibility(View.GONE);
            istemView.text_usage.setVisibility(View.GONE);
        }
        if (Util.isNotNull(drugModel.get(position).getDosage())) {
            istemView.text_dosage.setVisibility(View.VISIBLE);
            istemView.text_dosage.setText(drugModel.get(position).getDosage());
            istemView.img_dosage.setVisibility(View.VISIBLE);
        } else {
            istemView.img_dosage.setVisibility(View.GONE);
            istemView.text_dosage.setVisibility(View.GONE);
        }
        istemView.text_title.setText(drugModel.get(position).getTitle());
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ItemView {
        public ImageView img_photo;
        public TextView text_title;
        public TextView text_usage;
        public ImageView img_useage;
        public ImageView img_dosage;
        public TextView text_dosage;
    }
}
