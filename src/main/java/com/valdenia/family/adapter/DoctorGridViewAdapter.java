/*
 * Backs a grid of advice-sheet photo thumbnails that ends with one extra "add photo" cell. Each
 * key in listModel is looked up in the activity's mapGridViewItem, whose DoctorGridViewItem
 * objects hold the bitmap and status that the adapter and the activity share. For each thumbnail,
 * getView takes the item's bitmap, or else the ACache copy, or else starts a download. It starts
 * an upload for the item whose key matches tag. Download and upload callbacks post back with
 * runOnUiThread and set the status constants, which later getView calls turn into overlays.
 */
package com.valdenia.family.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.DoctorSayAcitivty;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CircleProgressView;

import java.util.ArrayList;

import simplecache.ACache;

/**
 *病历
 */
public class DoctorGridViewAdapter extends BaseAdapter {
    /**
     * Key of the item whose upload the next getView should start; uploadImg clears it so a later
     * redraw does not upload again.
     */
    private String tag = "";
    private DoctorSayAcitivty context;
    private ArrayList<String> listModel;
    /**
     * Reassigned on every filled getView call; uploadImg reads the image path from it.
     */
    public DoctorGridViewItem tempGridViewItem;//全局buffer
    /**
     * Suffix appended to an image key to form both the download object key and, with "_bitmap",
     * the ACache key.
     */
    String size = "@280w_200h.jpg";
    private ACache aCache;
    //普通状态
    public static final int NORMAL = 0;
    //上传失败
    public static final int UPLOADING_FAIL = 1;
    //下载失败
    public static final int DOWNLOADING_FAIL = 2;
    //上传中
    public static final int UPLOADING = 3;
    //下载中
    public static final int DOWNLOADING = 4;
    private int userId;
    /**
     * When true, the add cell is hidden and uncached thumbnails load through
     * ImageUtil.getImageLoader with a sample placeholder instead of downLoadImg.
     */
    boolean isExample = false;

    /**
     * The cache comes from the activity context, so bitmaps cached here survive across adapter
     * instances.
     */
    public DoctorGridViewAdapter(DoctorSayAcitivty con, ArrayList<String> listModel, int userId) {
        this.userId = userId;
        this.context = con;
        this.listModel = listModel;
        aCache = ACache.get(context);
    }

    /**
     * Replaces the key list and redraws, leaving tag as it was.
     */
    public void update(ArrayList<String> listModel) {
        this.listModel = listModel;
        this.notifyDataSetChanged();
    }

    /**
     * Setting tag before the redraw makes that redraw start the upload for the item with this key.
     */
    public void update(ArrayList<String> listModel, String tag) {
        this.tag = tag;
        this.listModel = listModel;
        this.notifyDataSetChanged();
    }

    /**
     * An empty list still gives a count of 1: only the add cell.
     */
    @Override
    public int getCount() {
        return listModel.size() + 1;//多加一个选项(加号)
    }

    /**
     * The add cell, at position listModel.size(), has no key and returns null.
     */
    @Override
    public Object getItem(int position) {
        if (position < listModel.size())
            return listModel.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * A new layout and holder are inflated on every call, and convertView is never reused, so no
     * view state carries over between rows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        final ViewHolder holder = new ViewHolder();
        View viewConstruct = LayoutInflater.from(context).inflate(R.layout.doctor_gridview_item, null);
        holder.textView = (TextView) viewConstruct.findViewById(R.id.txt_title);
        holder.imageView = (ImageView) viewConstruct.findViewById(R.id.img_photo);
        holder.progressBar = (ProgressBar) viewConstruct.findViewById(R.id.pb_progress);
        holder.lv_progressBar = (RelativeLayout) viewConstruct.findViewById(R.id.lv_progressBar);
        holder.circleProgressView = (CircleProgressView) viewConstruct.findViewById(R.id.circleProgressView);
        holder.remind = (TextView) viewConstruct.findViewById(R.id.txt_remind);
        holder.dowmLoad = (TextView) viewConstruct.findViewById(R.id.txt_downLoad);
        // The ring hides itself once it reports its end.
        holder.circleProgressView.setOnProgressListener(new CircleProgressView.onProgressListener() {
            @Override
            public void onEnd() {
                holder.circleProgressView.setVisibility(View.GONE);
            }
        });
        viewConstruct.setTag(holder);
        // A cell is filled only when the container holds exactly position children. In any other
        // case the bare inflated layout is returned.
        if (container.getChildCount() == position) {
            // Every filled cell starts with the default photo until a real bitmap replaces it.
            BitmapDrawable drawBitmap = ImageUtil.getBitmap(context, R.drawable.morenzhaopian);
            holder.imageView.setImageDrawable(drawBitmap);
            if (position == listModel.size()) {//最后一项为添加按钮
                tempGridViewItem = new DoctorGridViewItem();
                holder.textView.setText("上传照片");
                holder.textView.setTextColor(context.getResources().getColor(R.color.radiogroup_color));
                if (isExample) {
                    viewConstruct.setVisibility(View.GONE);
                }
            } else {
                // Every key in listModel must have an entry in mapGridViewItem; a missing one
                // makes the next line throw.
                tempGridViewItem = context.mapGridViewItem.get(listModel.get(position));
                if (Util.isNull(tempGridViewItem.getBitmap())) {
                    if (Util.isNotNull(tempGridViewItem.getImgKey())) {
                        String objectKey = tempGridViewItem.getImgKey() + size;
                        Bitmap bitmap = aCache.getAsBitmap(objectKey + "_bitmap");
                        if (bitmap == null) {
                            if (isExample) {
                                ImageUtil.getImageLoader(tempGridViewItem.getImgKey(), holder.imageView, R.drawable.sample_04);
                            } else {
                                downLoadImg(holder, tempGridViewItem);
                            }
                        } else {
                            holder.imageView.setImageBitmap(bitmap);
                            // Copying the cached bitmap into the shared item lets later calls skip
                            // the cache lookup and take the bitmap branch.
                            context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setBitmap(bitmap);
                            context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setImgStatus(NORMAL);
                        }
                    }
                } else {
                    holder.imageView.setImageBitmap(tempGridViewItem.getBitmap());
                    // Only the item matching tag is uploaded. Because uploadImg clears tag, only
                    // one item is uploaded per update(list, tag).
                    if (tempGridViewItem.getImgKey().equals(tag)) {
                        uploadImg(holder, tempGridViewItem);
                        context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setImgStatus(UPLOADING);
                    }
                }
                // Status is read after the steps above, so a cache hit shows as NORMAL and a
                // just-started upload as UPLOADING. NORMAL and DOWNLOADING leave the overlays at
                // their layout defaults.
                int imgStatus = tempGridViewItem.getImgStatus();
                if (imgStatus == DOWNLOADING_FAIL) {
                    holder.dowmLoad.setVisibility(View.VISIBLE);
                } else if (imgStatus == UPLOADING_FAIL) {
                    holder.lv_progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.remind.setTextColor(Color.RED);
                    holder.remind.setText("上传失败");
                } else if (imgStatus == UPLOADING) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.lv_progressBar.setVisibility(View.VISIBLE);
                    holder.remind.setVisibility(View.VISIBLE);
                    holder.remind.setTextColor(Color.WHITE);
                    holder.remind.setText("加密上传中...");
                }
                holder.textView.setText("医嘱单");
            }
        }
        return viewConstruct;
    }

    public void isExample(Boolean flag) {
        this.isExample = flag;
    }

    public static class ViewHolder {
        public TextView textView;
        public TextView remind;
        public TextView dowmLoad;
        public ImageView imageView;
        public ProgressBar progressBar;
        public CircleProgressView circleProgressView;
        public RelativeLayout lv_progressBar;
    }

    /**
     * Marks the shared item DOWNLOADING and shows the progress ring before the request. The token
     * URL is built from userId.
     */
    public void downLoadImg(final ViewHolder holder, final DoctorGridViewItem gridViewItem) {
        String tokenUrl = RequestUrl.picturedownLoadUrl + userId;
        holder.circleProgressView.setVisibility(View.VISIBLE);
        holder.dowmLoad.setVisibility(View.GONE);
        context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(DOWNLOADING);
        final String objectKey = gridViewItem.getImgKey() + size;
        ImageUtil.DownLoadImg(context, userId + "", tokenUrl, objectKey, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest getObjectRequest, GetObjectResult getObjectResult) {
                // Decoding happens on the callback thread; only the view and map updates are
                // posted to the UI thread.
                final Bitmap bitmap = BitmapFactory.decodeStream(getObjectResult.getObjectContent());
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is cached even when the item has since been removed, so a
                        // later bind can still find it.
                        aCache.put(objectKey + "_bitmap", bitmap);
                        // The item may be removed from the map while the request is in flight; in
                        // that case the holder and map are left untouched.
                        if (context.mapGridViewItem.containsKey(gridViewItem.getImgKey())) {
                            holder.circleProgressView.setProgress(100);
                            holder.circleProgressView.setVisibility(View.GONE);
                            holder.imageView.setImageBitmap(bitmap);
                            context.mapGridViewItem.get(gridViewItem.getImgKey()).setBitmap(bitmap);
                            context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(NORMAL);
                        }
                    }
                });
            }

            @Override
            public void onFailure(GetObjectRequest getObjectRequest, ClientException clientException, ServiceException serviceException) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.mapGridViewItem.containsKey(gridViewItem.getImgKey())) {
                            holder.circleProgressView.setVisibility(View.GONE);
                            // The download-failed label shown here matches what getView shows for
                            // DOWNLOADING_FAIL on the next redraw.
                            holder.dowmLoad.setVisibility(View.VISIBLE);
                            context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(DOWNLOADING_FAIL);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears tag first so the redraw that follows does not start this upload again, then shows the
     * in-progress overlay and marks the item UPLOADING.
     */
    public void uploadImg(final ViewHolder holder, final DoctorGridViewItem gridViewItem) {
        tag = "";
        String tokenUrl = RequestUrl.pictureupLoadUrl + userId;
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.lv_progressBar.setVisibility(View.VISIBLE);
        holder.remind.setVisibility(View.VISIBLE);
        holder.remind.setTextColor(Color.WHITE);
        holder.remind.setText("加密上传中...");
        context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(UPLOADING);
        // getView calls this with tempGridViewItem as gridViewItem, so the file path and the key
        // come from the same item. The bitmap byte count is passed along as the size.
        ImageUtil.upLoadImg(context, userId + "", gridViewItem.getBitmap().getByteCount(), gridViewItem.getImgKey(), tokenUrl, tempGridViewItem.getImagePath(), new OSSProgressCallback() {
            @Override
            public void onProgress(Object o, final long currentSize, final long totalSize) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            /*double to int*/
                        double cuSize = currentSize;
                        // Converting to double keeps the division from truncating: with long
                        // values, 512/1024 would give 0.
                        double toSize = totalSize;
                        // Fraction of bytes sent, rounded to a whole percent: 512 of 1024 gives 50.
                        double size = cuSize / toSize;
                        int speedOfProgress = (int) Math.round(size * 100);
                        holder.progressBar.setProgress(speedOfProgress);
                    }
                });
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.mapGridViewItem.containsKey(gridViewItem.getImgKey())) {
                            // On success the overlay is hidden. The item is then added to the
                            // activity's updateImgList.
                            holder.lv_progressBar.setVisibility(View.GONE);
                            context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(NORMAL);
                            context.updateImgList.add(gridViewItem);
                        }
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.mapGridViewItem.containsKey(gridViewItem.getImgKey())) {
                            // The overlay stays visible with red failure text, which matches
                            // getView's UPLOADING_FAIL branch on later redraws.
                            holder.progressBar.setVisibility(View.GONE);
                            holder.remind.setText("上传失败");
                            holder.remind.setTextColor(Color.RED);
                            context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(UPLOADING_FAIL);
                        }
                    }
                });
            }
        });
    }
}
