/*
 * Lists drug-history entries. Each row shows up to two images from the entry's image list and one
 * text line joining name, usage and quantity. Each image is downloaded on every bind. The
 * ImageView's tag under R.id.image1 holds the object key it expects, so results arriving for a
 * view that has since been rebound are dropped. In example mode, images load through
 * ImageUtil.getImageLoader with a placeholder and no click handler is set. A click opens
 * BigDrugPopWindow with the bitmap currently shown.
 */
package com.valdenia.family.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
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
import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.bean.DrugAddImageListBean;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.BigDrugPopWindow;

import java.io.InputStream;
import java.util.List;

/**
 * 用药史的Adapter
 */
public class DrugAdapter extends BaseAdapter {
    /**
     * Appended to each image key to form the object key that is downloaded.
     */
    public static String POASTFIX = "@280w_200h.jpg";
    Activity activity;
    List<DrugAddBean> list;
    boolean isexample;
    private int userId;
    public DrugAdapter(Activity activity, List<DrugAddBean> list, int userId, boolean isexample) {
        this.activity = activity;
        this.list = list;
        this.isexample = isexample;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not reached for it.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // New rows inflate the layout and keep their holder in the view tag; recycled rows read
        // the holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(activity, R.layout.drughistorypicturelistitem, null);
            holder.image1 = (ImageView) view.findViewById(R.id.image1);
            holder.image2 = (ImageView) view.findViewById(R.id.image2);
            holder.desc = (TextView) view.findViewById(R.id.desc);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        DrugAddBean drugAddBean = list.get(position);
        List<DrugAddImageListBean> imags = drugAddBean.getDrughistoryimgsList();
        // Entries with a null or empty image list hide both image views. Only the first two images
        // are ever shown.
        if ((imags != null) && (imags.size() >= 1)) {
            DrugAddImageListBean drugAddImageListBean = imags.get(0);
            String keyUrl = drugAddImageListBean.getDrugImgUrl();
            // Views are recycled, so image2 is hidden below when the entry has fewer than two
            // images.
            holder.image1.setVisibility(View.VISIBLE);
            if (isexample) {
                ImageUtil.getImageLoader(keyUrl, holder.image1, R.drawable.sample_04);
            } else {
                holder.image1.setOnClickListener(new ImageClick(position, holder.image1, drugAddImageListBean.getDrugImgUrl()));
                // Each bind starts a new download; a result is only applied if this ImageView
                // still expects that image.
                downLoadImg(holder.image1, keyUrl);
            }
            if (imags.size() >= 2) {
                holder.image2.setVisibility(View.VISIBLE);
                drugAddImageListBean = imags.get(1);
                keyUrl = drugAddImageListBean.getDrugImgUrl();
                if (isexample) {
                    ImageUtil.getImageLoader(drugAddImageListBean.getDrugImgUrl(), holder.image2, R.drawable.sample_04);
                } else {
                    holder.image2.setOnClickListener(new ImageClick(position, holder.image2, drugAddImageListBean.getDrugImgUrl()));
                    downLoadImg(holder.image2, keyUrl);
                }
            } else {
                holder.image2.setVisibility(View.GONE);
            }
        } else {
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
        }
        // Each non-empty part is followed by two spaces. For example, name "A", empty usage and
        // quantity "2" give "A  2  ".
        String str = "";
        String name = drugAddBean.getDrugName();
        if (!TextUtils.isEmpty(name))
            str += name + "  ";//药名
        String usage = drugAddBean.getUseMethod();
        if (!TextUtils.isEmpty(usage))
            str += usage + "  ";//用法
        String value = drugAddBean.getDrugQuantity();
        if (!TextUtils.isEmpty(value))
            str += value + "  ";//用量
        holder.desc.setText(str);
        return view;
    }

    public static class ViewHolder {
        ImageView image1;
        ImageView image2;
        TextView desc;
    }

    /**
     * Downloads one image and shows it in imageView if the view still expects the same key when
     * the result arrives.
     */
    public void downLoadImg(final ImageView imageView, final String imageKey) {
        String tokenUrl = RequestUrl.picturedownLoadUrl + userId;
        final String objectKey = imageKey + POASTFIX;
        // Tagging under a resource id leaves the view's plain tag free and records which key this
        // view currently expects.
        imageView.setTag(R.id.image1, objectKey);
        ImageUtil.DownLoadImg(activity, userId + "", tokenUrl, objectKey, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest getObjectRequest, GetObjectResult getObjectResult) {
                InputStream inputStream = getObjectResult.getObjectContent();
                // Decoding runs on the callback thread; only setting the bitmap is posted to the
                // UI thread.
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A rebind with another key changes the tag, so a slower earlier download
                        // fails this check and is discarded.
                        if (objectKey.equals(imageView.getTag(R.id.image1))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            @Override
            public void onFailure(GetObjectRequest getObjectRequest, ClientException clientException, ServiceException serviceException) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure a toast is shown and the view keeps whatever it already
                        // displayed.
                        UIUtil.toast(activity, "网络异常，请稍后重试。", false);
                    }
                });
            }
        });
    }
    /**
     * Click handler bound to one image view and its image key. The key is passed to the popup.
     */
    public class ImageClick implements View.OnClickListener {
        public ImageView imageView;
        public int position;
        String imgKey;
        public ImageClick(int position, ImageView imageView, String imgKey) {
            this.imageView = imageView;
            this.position = position;
            this.imgKey = imgKey;
        }

        @Override
        public void onClick(View v) {
            // Uses the bitmap currently displayed and opens the popup only when one is present.
            Bitmap temp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            if (temp != null) {
                BigDrugPopWindow bigDrugPopWindow = new BigDrugPopWindow(activity, temp, userId, imgKey);
                bigDrugPopWindow.showPopupWindow(v);
            }
        }
    }
}
