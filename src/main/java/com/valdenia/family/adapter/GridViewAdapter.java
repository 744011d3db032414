/*
 * Binds a list of image items to a grid. The type field decides which of three item classes every
 * element is cast to, and so where each image key comes from. In normal mode each cell first looks
 * for a decoded bitmap in the ACache store under the sized key. On a miss, downLoadImg fetches the
 * object through ImageUtil, decodes it, paints the cell if its holder still shows that key, and
 * stores the bitmap on the list item. Tapping a cell opens BigpicturePopWindow with the bitmap
 * stored on its item, while example mode loads images straight through ImageUtil.getImageLoader
 * and attaches no click handler.
 */
package com.valdenia.family.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.valdenia.family.R;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.BigpicturePopWindow;
import com.valdenia.family.view.LoadingDialog;

import java.io.InputStream;
import java.util.List;

import simplecache.ACache;

class GridViewAdapter<T> extends BaseAdapter {
    public List<T> list;
    public Activity activity;
    public int userId;
    /**
     * Chooses the element class for getView, the click listener and the download callback: 1 means
     * ReportGridViewItem, 2 means DoctorGridViewItem, and any other value means GridViewItem; a
     * mismatched element throws ClassCastException at the cast.
     */
    public int type;
    public boolean isexample;
    private LoadingDialog loadingDialog;
    /**
     * Only read in this class: getView looks up bitmaps here but never stores them.
     */
    ACache aCache;
    /**
     * Indexed directly by a report item's imgType, so with eleven entries only types 0 to 10 work;
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    public String[] imageArray = {"未知","症状表现","门诊病历本记录","出院证明","出院证明","影像检查单","体检报告","中药处方","其它类型","医嘱单","症状描述"};
    /**
     * Appended to every image key in normal mode, both for the cache lookup and for the download
     * request.
     */
    String size="@280w_200h.jpg";

    public GridViewAdapter(List<T> list, Activity activity, int userId, int type,
                           boolean isexample) {
        super();
        this.list = list;
        this.activity = activity;
        this.userId = userId;
        this.type = type;
        this.isexample = isexample;
        loadingDialog = new LoadingDialog(activity);
        aCache =ACache.get(activity);
    }

    @Override
    public int getCount() {
        // A null list is reported as an empty grid.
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

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GridviewHolder gridviewHolder;
        // Holder pattern: child views are looked up once per inflated cell and reused when the
        // grid recycles the cell.
        if (convertView == null) {
            gridviewHolder = new GridviewHolder();
            convertView = View.inflate(activity, R.layout.report_grid_item, null);
            gridviewHolder.report_icon = (ImageView) convertView.findViewById(R.id.report_icon);
            gridviewHolder.report_tv = (TextView) convertView.findViewById(R.id.report_tv);
            convertView.setTag(gridviewHolder);
        } else {
            gridviewHolder = (GridviewHolder) convertView.getTag();
        }
        ReportGridViewItem reportItem;
        DoctorGridViewItem patItem;
        GridViewItem mitem;
        final String imageKey;
        if (type == 1) {
            reportItem = (ReportGridViewItem) list.get(position);
            imageKey = reportItem.getImgKey();
            int imageType=reportItem.getImgType();
            gridviewHolder.report_tv.setText(imageArray[imageType]);
        } else if (type == 2) {
            patItem = (DoctorGridViewItem) list.get(position);
            imageKey = patItem.getImgKey();
        } else {
            mitem = (GridViewItem) list.get(position);
            imageKey = mitem.getImgKey();
            gridviewHolder.report_tv.setVisibility(View.GONE);
        }
        gridviewHolder.report_tv.setVisibility(View.GONE);
        if (!isexample) {
            gridviewHolder.report_icon.setOnClickListener(new IconClickListener(position,imageKey));
            // Recorded before any download starts so the asynchronous callback can tell whether
            // this recycled cell still belongs to the same key.
            gridviewHolder.imageKey = imageKey + size;
            Bitmap bitmap= aCache.getAsBitmap(imageKey+size+"_bitmap");
            if(bitmap==null){
                downLoadImg(gridviewHolder,imageKey+size,position);
            }else{
                // A cache hit paints the cell without setting the item's bitmap, so the click
                // popup only has a bitmap once downLoadImg has stored one on the item.
                gridviewHolder.report_icon.setImageBitmap(bitmap);
            }
        } else {
            ImageUtil.getImageLoader(imageKey, gridviewHolder.report_icon, R.drawable.photo_default);
        }
        return convertView;
    }

    /**
     * Captures the position and the raw key without the size suffix at bind time. The bitmap is
     * read at click time, so it sees one stored by a download that finished after binding.
     */
    public class IconClickListener implements View.OnClickListener {
        public  String imageKey;
        public int position;
        public IconClickListener(int position,String imageKey) {
            this.position=position;
            this.imageKey=imageKey;
        }


        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            Bitmap bitmap;
            ReportGridViewItem reportItem;
            DoctorGridViewItem patItem;
            GridViewItem mitem;
            if (type == 1) {
                reportItem = (ReportGridViewItem) list.get(position);
                bitmap=reportItem.getBitmap();
            } else if (type == 2) {
                patItem = (DoctorGridViewItem) list.get(position);
                bitmap=patItem.getBitmap();
            } else {
                mitem = (GridViewItem) list.get(position);
                bitmap=mitem.getBitmap();
            }
            BigpicturePopWindow bigpicturePopWindow=new BigpicturePopWindow(activity, bitmap, userId, imageKey);
            bigpicturePopWindow.showPopupWindow(v);
        }

    }

    /**
     * Downloads through ImageUtil.DownLoadImg using a token URL built from userId. On success it
     * decodes the stream, then on the UI thread paints the holder only if the key still matches
     * and saves the bitmap on the item at position.
     */
    public void downLoadImg(final GridviewHolder holder,final String imageKey, final int position) {
        String tokenUrl = RequestUrl.picturedownLoadUrl + userId;
        ImageUtil.DownLoadImg(activity, userId + "", tokenUrl, imageKey, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                // Decoded before switching to the UI thread; BitmapFactory returns null if the
                // data cannot be decoded, which would then clear the icon.
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The holder may have been recycled for another row since the request
                        // started, so only paint it if it still shows this key.
                        if (imageKey.equals(holder.imageKey)) {
                            holder.report_icon.setImageBitmap(bitmap);
                        }
                        // 刷新bitmap
                        ReportGridViewItem reportItem;
                        DoctorGridViewItem patItem;
                        GridViewItem mitem;
                        // The item is updated even when the holder moved on, so later taps on this
                        // position still get the downloaded bitmap.
                        if (type == 1) {
                            reportItem = (ReportGridViewItem) list.get(position);
                            reportItem.setBitmap(bitmap);
                        } else if (type == 2) {
                            patItem = (DoctorGridViewItem) list.get(position);
                            patItem.setBitmap(bitmap);
                        } else {
                            mitem = (GridViewItem) list.get(position);
                            mitem.setBitmap(bitmap);
                        }

                    }
                });
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failure only shows a toast on the UI thread; the icon keeps whatever it
                // already showed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtil.toast(activity, "网络异常，请稍后重试。", false);
                    }
                });
            }
        });
    }

    /**
     * imageKey holds the suffixed key last bound to this cell and is compared against the key in
     * the download callback.
     */
    public static class GridviewHolder {
        public ImageView report_icon;
        public TextView report_tv;
        public String imageKey;

    }

}
