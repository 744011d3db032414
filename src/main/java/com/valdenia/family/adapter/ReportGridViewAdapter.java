/*
 * Feeds a grid of report images held in the activity's mapGridViewItem, keyed by image key, plus
 * one trailing cell for adding a photo. The constructor and both update calls reorder the keys by
 * image type and share that same list back to the activity's list field. When a cell is built, an
 * item without a bitmap is filled from ACache or fetched from OSS through ImageUtil.DownLoadImg,
 * and the item whose key matches tag starts an upload through ImageUtil.upLoadImg. The OSS
 * callbacks post their work to the UI thread, write status constants into the shared item and
 * refresh the grid, leaving alone any item whose key has left the map.
 */
package com.valdenia.family.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.valdenia.family.activity.personinfo.appointment.ReportAcitivty;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CircleProgressView;

import java.io.InputStream;
import java.util.ArrayList;

import simplecache.ACache;

public class ReportGridViewAdapter extends BaseAdapter {
	private ArrayList<String> listModel;
	private ReportAcitivty context;
	private int userId;
	/**
	 * Status values stored in ReportGridViewItem.imgStatus, which getView reads to choose the
	 * overlay; NORMAL is 0, the same value a new item's int status starts with.
	 */
	public static final int NORMAL=0;
	public static final int UPLOADING_FAIL=1;
	public static final int DOWNLOADING_FAIL=2;
	public static final int UPLOADING=3;
	public static final int DOWNLOADING=4;
	private ACache aCache; 

	/**
	 * Suffix added to each image key both for the OSS object requested and for the ACache entry,
	 * so a cached bitmap is looked up as key + this suffix + "_bitmap".
	 */
	String size="@280w_200h.jpg";
	/**
	 * When true, the add cell is hidden and missing images load through ImageUtil.getImageLoader
	 * with a placeholder instead of an OSS download.
	 */
	Boolean isExample=false;

	public void isExample(Boolean isExample)
	{
		this.isExample=isExample;

	}
	
	
	
	/**
	 * context must be set before sort, because sort reads context.mapGridViewItem and writes
	 * context.list; listModel itself is only ever assigned inside sort.
	 */
	public ReportGridViewAdapter(ReportAcitivty context, ArrayList<String> listModel,int userId) {
		this.userId =userId;
		this.context = context;
		sort(listModel);
		this.aCache =ACache.get(context); 
	}

    /**
     * Key of the item to upload on its next getView; uploadImg clears it so later redraws do not
     * start the same upload again.
     */
    private String tag="";
	public void update(ArrayList<String> listModel) {
		sort(listModel);
		notifyDataSetChanged();
	}
	
	
	public void update(ArrayList<String> listModel,String tag) {
		sort(listModel);
		this.tag=tag;
		notifyDataSetChanged();
	}

	/**
	 * Exchange sort by ascending getImgType over a copy of the keys, comparing each position with
	 * every later one. Example with types [3,1,2]: i=0 swaps with j=1 to give [1,3,2], then i=1
	 * swaps with j=2 to give [1,2,3]. Every key must be in context.mapGridViewItem, or getImgType
	 * is called on null. A one-element list is kept as the same object, while any other size,
	 * empty included, becomes a new list.
	 */
	void sort(ArrayList<String> list)
	{
		ArrayList<String> templistModel =new ArrayList<String>();
		if(list.size()!=1)
		{
			String[] lists =new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				lists[i]=list.get(i);
			}
			
			for (int i = 0; i < lists.length-1; i++) {
				for (int j = i+1; j < lists.length; j++) {
					if (context.mapGridViewItem.get(lists[i]).getImgType()>context.mapGridViewItem.get(lists[j]).getImgType()) {
						String tempIndex=lists[i];
						lists[i]=lists[j];
						lists[j]=tempIndex;
					}
				}
			}
			for (int i = 0; i < lists.length; i++) {
				templistModel.add(lists[i]);
			}
		}else{
			templistModel=list;
		}
		 // The activity's list and listModel end up as the same list object, so a change made
		 // through either is seen by both.
		 context.list=templistModel;
		 this.listModel=templistModel;
	}
	
	

	@Override
	public int getCount() {
		// The extra cell past the keys is the add-photo cell, so an empty list still shows one
		// cell.
		return listModel.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The trailing add cell has no key and yields null.
		return position < listModel.size() ? listModel.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

   public ReportGridViewItem tempGridViewItem;
	
	/**
	 * Inflates a new view and holder on every call without using convertView, so the holder handed
	 * to the download or upload callbacks belongs to this view alone.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.upload_report_gridview_item, null);
		holder.textView = (TextView) view
				.findViewById(R.id.upload_report_textview);
		holder.imageView = (ImageView) view
				.findViewById(R.id.upload_report_imageview);
		holder.progressBar = (ProgressBar) view
				.findViewById(R.id.upload_report_progress);
		holder.lv_progressBar = (RelativeLayout) view
				.findViewById(R.id.rl_progress);
		holder.circleProgressView =(CircleProgressView) view.findViewById(R.id.circleProgressView);
		holder.remind = (TextView) view.findViewById(R.id.upload_report_circle_gridview_tv);
		holder.dowmLoad= (TextView) view.findViewById(R.id.upload_report_download);
		// The ring hides itself once its listener reports the end of its progress.
		holder.circleProgressView.setOnProgressListener(new CircleProgressView.onProgressListener() {
			
			@Override
			public void onEnd() {
				holder.circleProgressView.setVisibility(View.GONE);
			}
		});
		view.setTag(holder);
		// Only fill the cell when it is the next child being added to the grid
		if (parent.getChildCount() == position) {

			// Each filled cell starts with the camera icon; image cells replace it when a bitmap
			// is set.
			final BitmapDrawable bitmapDrawable=ImageUtil.getBitmap(context, R.drawable.new_icon_take_photo);
			holder.imageView.setImageDrawable(bitmapDrawable);
			// Position equal to the key count is the add cell; tempGridViewItem is replaced by a
			// new empty item here.
			if (position == listModel.size()) {
				tempGridViewItem=new ReportGridViewItem();
				holder.textView.setText("上传照片");
				holder.textView.setTextColor(context.getResources().getColor(R.color.menu_seat));
				if (isExample) {
					view.setVisibility(View.GONE);
				}
			}else {
				 // tempGridViewItem is a field overwritten on each call; the download and upload
				 // calls receive the item as an argument, so their callbacks keep the item of this
				 // cell.
				 this.tempGridViewItem =context.mapGridViewItem.get(listModel.get(position));
				 // With no bitmap in memory, the disk cache is tried first, then the loader or a
				 // download; an item without a key stays on the icon.
				 if (Util.isNull(tempGridViewItem.getBitmap())) {
					if (Util.isNotNull(tempGridViewItem.getImgKey() )) {
						Bitmap bitmap;
						bitmap =aCache.getAsBitmap(tempGridViewItem.getImgKey() +size +"_bitmap");
						if (bitmap==null) {
							if (isExample) {
								ImageUtil.getImageLoader(tempGridViewItem.getImgKey(), holder.imageView ,R.drawable.example);
							}
							else
							{
								downLoadImg(holder ,tempGridViewItem);
							}
						}else {
							holder.imageView.setImageBitmap(bitmap);
							// Stores the cached bitmap on the shared item, so later redraws take
							// the in-memory branch without reading the cache again.
							context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setBitmap(bitmap);
							context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setImgStatus(NORMAL);
						}

					}
				}else {
					// Only the item whose key equals tag is uploaded; its status is set to
					// UPLOADING first so the switch below draws the upload overlay.
					if (tempGridViewItem.getImgKey().equals(tag)) {

						context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setImgStatus(UPLOADING);
						uploadImg(holder ,tempGridViewItem);
					}

					holder.imageView.setImageBitmap(tempGridViewItem.getBitmap());
				}

				// NORMAL and DOWNLOADING fall to the default case and add no overlay here.
				switch (tempGridViewItem.getImgStatus()) {
				case DOWNLOADING_FAIL:
					holder.dowmLoad.setVisibility(View.VISIBLE);
					break;
					
				case UPLOADING_FAIL:
					holder.lv_progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					holder.remind.setTextColor(0xFFFF0000);
					holder.remind.setText("上传失败");
					break;


				case UPLOADING:
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.lv_progressBar.setVisibility(View.VISIBLE);
					holder.remind.setVisibility(View.VISIBLE);
					holder.remind.setTextColor(0xFFFFFFFF);
					holder.remind.setText("加密上传中...");
			
					break;
					
				default:
					break;
				}



				// Type 0 keeps the default text; type n takes ReportAcitivty.areas[n-1], so type 2
				// shows areas[1].
				if (tempGridViewItem.getImgType()!=0) {
					holder.textView.setText(ReportAcitivty.areas[tempGridViewItem.getImgType()-1]);
				}
			}
		}

		return view;
	}

	public static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
		public TextView remind;
		public ProgressBar progressBar;
		public CircleProgressView circleProgressView;
		public RelativeLayout lv_progressBar;
		public TextView dowmLoad;
	}
	
	
	
	
	/**
	 * Marks the item DOWNLOADING, shows the ring, hides the retry label and requests key + size
	 * from OSS with a token URL built from userId. On success the bitmap is cached and, if the key
	 * is still in the map, shown and stored on the item with status NORMAL; on failure the retry
	 * label shows and the status becomes DOWNLOADING_FAIL.
	 */
	public void downLoadImg(final ViewHolder holder,final ReportGridViewItem gridViewItem)
	{
		final String imgKey=gridViewItem.getImgKey() +size;
		final String tokenUrl=RequestUrl.picturedownLoadUrl + userId;
		holder.circleProgressView.setVisibility(View.VISIBLE);
		holder.dowmLoad.setVisibility(View.GONE);
		if(context.mapGridViewItem.containsKey(gridViewItem.getImgKey()))
		{
			context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(ReportGridViewAdapter.DOWNLOADING);
		}
		ImageUtil.DownLoadImg(context,(userId+""), tokenUrl, imgKey ,new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request,
					GetObjectResult result) {
				InputStream inputStream = result.getObjectContent();
				// Decoding runs inside the callback itself; the cache, view and map work below is
				// posted to the UI thread.
				final Bitmap bitmap=BitmapFactory.decodeStream(inputStream);

				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The cache entry is written even when the key has left the map in the
						// meantime.
						aCache.put(imgKey +"_bitmap", bitmap);
						if(context.mapGridViewItem.containsKey(gridViewItem.getImgKey()))
						{
							holder.circleProgressView.setProgress(100);
							holder.circleProgressView.setVisibility(View.GONE);
							holder.imageView.setImageBitmap(bitmap);
							context.mapGridViewItem.get(gridViewItem.getImgKey()).setBitmap(bitmap);
							context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(ReportGridViewAdapter.NORMAL);
						}
					}
				});
			}
			@Override
			public void onFailure(GetObjectRequest request,
			                       ClientException cexcpetion, ServiceException sexcpetion) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(context.mapGridViewItem.containsKey(gridViewItem.getImgKey()))
						{
							holder.circleProgressView.setVisibility(View.GONE);
							holder.dowmLoad.setVisibility(View.VISIBLE);
							context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(ReportGridViewAdapter.DOWNLOADING_FAIL);
						}
					}
				});

			}
		});
	}
	
	
	/**
	 * Clears tag, shows the upload overlay, sets UPLOADING and passes the bitmap's byte count, the
	 * key, the image path and a token URL to ImageUtil.upLoadImg. The item must already have a
	 * bitmap and its key must be in the map, or the calls before the upload throw.
	 */
	public void uploadImg(final ViewHolder holder,final ReportGridViewItem gridViewItem)
	{
		tag="";
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.lv_progressBar.setVisibility(View.VISIBLE);
		holder.remind.setVisibility(View.VISIBLE);
		holder.remind.setTextColor(0xFFFFFFFF);
		holder.remind.setText("加密上传中...");
		String tokenUrl=RequestUrl.pictureupLoadUrl + userId;
		holder.lv_progressBar.setVisibility(View.VISIBLE);
		context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(ReportGridViewAdapter.UPLOADING);

		ImageUtil.upLoadImg(context, (userId+""), gridViewItem.getBitmap().getByteCount(), gridViewItem.getImgKey(), tokenUrl, gridViewItem.getImagePath(), new OSSProgressCallback() {
			@Override
			public void onProgress(Object request, final long currentSize,
					final long totalSize) {

				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Fraction to percent, e.g. 512 of 2048 gives 0.25, shown as 25.
						double percent = (double) currentSize / (double) totalSize;
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.lv_progressBar.setVisibility(View.VISIBLE);
						// Rounds to the nearest whole percent, so a fraction of 0.256 becomes 26.
						int progress = (int) Math.round(percent * 100);
						holder.progressBar.setProgress(progress);
					}
				});

				

			}

		}, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

			@Override
			public void onSuccess(PutObjectRequest requestt,
					PutObjectResult result) {
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(context.mapGridViewItem.containsKey(gridViewItem.getImgKey()))
						{
							holder.lv_progressBar.setVisibility(View.GONE);
							holder.remind.setVisibility(View.GONE);
							// A finished upload is appended to the activity's updateImgList, and
							// status NORMAL means the refreshed cell draws no overlay.
							context.updateImgList.add(gridViewItem);
							context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(ReportGridViewAdapter.NORMAL);
							notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onFailure(PutObjectRequest requestt,
					ClientException cexcpetion, ServiceException sexcpetion) {
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(context.mapGridViewItem.containsKey(gridViewItem.getImgKey()))
						{
							holder.progressBar.setVisibility(View.GONE);
							holder.remind.setTextColor(0xFFFF0000);
							holder.remind.setText("上传失败");
							// UPLOADING_FAIL makes the refreshed grid rebuild the red failure
							// overlay in getView.
							context.mapGridViewItem.get(gridViewItem.getImgKey()).setImgStatus(ReportGridViewAdapter.UPLOADING_FAIL);
							notifyDataSetChanged();
						}
					}
				});
			
			}
		});

	}

}
