/*
 * Backs a photo grid with one cell per entry of listModel plus a trailing "上传照片" add cell. Each
 * photo cell looks up its GridViewItem in the activity's shared mapGridViewItem. It then shows the
 * item's bitmap, a copy from ACache, or starts a download. An item whose key equals tag also
 * starts an upload. Download and upload callbacks write status codes back into that map, so the
 * next getView draws the matching overlay, and they post every view change through runOnUiThread
 * on the activity.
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
import com.valdenia.family.activity.personinfo.appointment.ConditionDescripAcitivty;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CircleProgressView;

import java.util.ArrayList;

import simplecache.ACache;

/**
 * 上传病历哇见视图gridview适配器
 */
public class ConditionGridViewAdapter extends BaseAdapter {

	/**
	 * The activity is both the layout context and the owner of the shared state read here:
	 * mapGridViewItem and updateImgList.
	 */
	private ConditionDescripAcitivty context;
	private ArrayList<String> listModel;
	private int userId;
	private ACache aCache;
	/**
	 * Key of the item to upload on the next bind; set by update(list, tag) and cleared to empty by
	 * uploadImg, so one update call starts at most one upload.
	 */
	private String tag="";
	/**普通*/
	public  static final int NORMAL = 0;
	/**上传图片失败*/
	public  final static int UPLOADING_FAIL = 1;
	/**下载图片失败*/
	public  final static int DOWNLOADING_FAIL = 2;
	/**正在执行上传*/
	public  final static int UPLOADING= 3;
	/**正在执行下载*/
	public  final static int DOWNLOADING = 4;

	/**
	 * 初始化适配器
	 * @param context  上下界面
	 * @param listModel 设置图路路径list model
	 * @param userId    用户id
	 */
	public ConditionGridViewAdapter(ConditionDescripAcitivty context,
			ArrayList<String> listModel,int userId) {
		super();
		this.userId = userId;
		this.context = context;
		this.listModel = listModel;
		aCache = ACache.get(context);
	}

	/**
	 * 是否是范例
	 * @param isEaxmple
	 */
	public void isExample(boolean isEaxmple){
		this.isEaxmple = isEaxmple;
	}
	/**
	 * 刷新数据源
	 * @param listModel
	 */
	public void update(ArrayList<String> listModel) {
		this.listModel = listModel;
		notifyDataSetChanged();
	}
	
	public void update(ArrayList<String> listModel,String tag) {
		this.tag = tag;
		this.listModel = listModel;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell beyond the paths: the last position is the add-photo cell, which is why
		// getItem returns null for it.
		return listModel.size()+1;
	}

	@Override
	public Object getItem(int position) {
		if (position < listModel.size()) {
			return listModel.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Scratch reference reused by every getView call; the callbacks use their own final parameters
	 * rather than this field.
	 */
	GridViewItem tempGridViewItem;
	/**
	 * Suffix appended to an image key to form both the download object key and, with "_bitmap",
	 * the thumbnail cache key.
	 */
	String size="@280w_200h.jpg";
	boolean isEaxmple = false;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are inflated on every call, so each holder captured by a callback
		// belongs to the row built in that same call.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_condition, null);
		holder.textView = (TextView) convertView.findViewById(R.id.on_cond_title);
		holder.imageView = (ImageView) convertView.findViewById(R.id.on_cond_img);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.on_progressbar);
		holder.lv_progressBar = (RelativeLayout) convertView.findViewById(R.id.lv_progressbar);
		holder.circleProgressView = (CircleProgressView) convertView.findViewById(R.id.on_progressbar_down);
		holder.remind = (TextView) convertView.findViewById(R.id.on_upload_status);
		holder.dowmLoad = (TextView) convertView.findViewById(R.id.on_download);
		convertView.setTag(holder);
		// Content is bound only when the position equals the number of children already attached
		// to the grid; otherwise the freshly inflated layout is returned with nothing set.
		if(parent.getChildCount()==position){
			//获取一张图片 方便后面使用
			BitmapDrawable bitmapDrawable = ImageUtil.getBitmap(context,
					R.drawable.btn_addpic_unfocused);
			holder.imageView.setImageDrawable(bitmapDrawable);
			if(position==listModel.size()){
				tempGridViewItem = new GridViewItem();
				holder.textView.setText("上传照片");
				holder.textView.setTextColor(context.getResources().getColor(
						R.color.hl_font));
				if(isEaxmple){
					// In example mode the add cell is hidden with GONE, so no new photo can be
					// added.
					convertView.setVisibility(View.GONE);
				}
			}else{
				//如果是本地添加的图片则路径为本地路径。网络加载则为网络地址
				final int currentPosition = position;
				// The list entry is the map key here, while later writes to the map go through
				// getImgKey().
				tempGridViewItem = context.mapGridViewItem.get(listModel.get(currentPosition));
				if(Util.isNull(tempGridViewItem.getBitmap())){
					if(Util.isNotNull(tempGridViewItem.getImgKey())){
					    String objectKey = tempGridViewItem.getImgKey()+size;
					    // Reads the same key that downLoadImg writes after a successful download,
					    // so a thumbnail fetched once is shown from the cache afterwards.
					    Bitmap bitmap = aCache.getAsBitmap(objectKey+"_bitmap");
					    if (bitmap==null) {//未保存图片 网络加载
							if(isEaxmple){
								// Example images go through the generic image loader with a pic_eg
								// placeholder and leave the item's status untouched.
								ImageUtil.getImageLoader(tempGridViewItem.getImgKey(), holder.imageView, R.drawable.pic_eg);
							}else{
								downLoadImg(holder, tempGridViewItem);
							}
						}else{
							holder.imageView.setImageBitmap(bitmap);
							// A cache hit also stores the bitmap on the item and resets it to
							// NORMAL, so the next bind takes the local-bitmap branch below.
							if (context.mapGridViewItem.containsKey(tempGridViewItem.getImgKey())) {
								context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setBitmap(bitmap);
								context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setImgStatus(NORMAL);
							}
						}
					}
				}else{//手机添加的图片 在本地 直接拿去使用
					holder.imageView.setImageBitmap(tempGridViewItem.getBitmap());
					// Only the item named by tag uploads; uploadImg clears tag, so a later rebind
					// of this cell does not send it again.
					if(tempGridViewItem.getImgKey().equals(tag)){
						uploadImg(holder, tempGridViewItem);
						context.mapGridViewItem.get(tempGridViewItem.getImgKey()).setImgStatus(UPLOADING);
					}
				}
				//判断上传状态 显示
				int imgStatus = tempGridViewItem.getImgStatus();
				if (imgStatus==DOWNLOADING_FAIL) {
					//显示下载的
					holder.dowmLoad.setVisibility(View.VISIBLE);
				}else if(imgStatus==UPLOADING_FAIL){
					//显示上传失败
					holder.lv_progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					holder.remind.setTextColor(Color.RED);
					holder.remind.setText("上传失败");
				}else if(imgStatus==UPLOADING){
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.lv_progressBar.setVisibility(View.VISIBLE);
					holder.remind.setVisibility(View.VISIBLE);
					holder.remind.setTextColor(Color.WHITE);
					holder.remind.setText("加密上传中...");
				}
				holder.textView.setText("症状表现");
			}
		}
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
		public ProgressBar progressBar;
		public RelativeLayout lv_progressBar;
		public CircleProgressView circleProgressView;
		public TextView remind;
		public TextView dowmLoad;
	}
	
	/**
	 * 从网络获取图片
	 */
	public void downLoadImg(final ViewHolder holder,final GridViewItem gridViewItem) {
		// The user id is appended to the download endpoint and also passed on as a string.
		String url = RequestUrl.picturedownLoadUrl+userId;
		
		holder.circleProgressView.setVisibility(View.VISIBLE);
		holder.dowmLoad.setVisibility(View.GONE);
		
		final String  imgKey = gridViewItem.getImgKey();
		// Marking DOWNLOADING before the request starts makes a rebind during the download fall
		// through the overlay checks instead of showing the retry label.
		if (context.mapGridViewItem.containsKey(imgKey)) {
			context.mapGridViewItem.get(imgKey).setImgStatus(DOWNLOADING);
		}
		//下载一份压缩的图片作为保存
		final String  objectKey = gridViewItem.getImgKey()+size;
		ImageUtil.DownLoadImg(context, ""+userId, url, objectKey, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				// Decoding runs on the callback's thread; only cache and view work is posted to
				// the UI thread.
				final Bitmap bitmap = BitmapFactory.decodeStream(result.getObjectContent());
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The thumbnail is cached even if the item has since left the map; views
						// and status change only while the key is still present.
						aCache.put(objectKey+"_bitmap",bitmap);
						if (context.mapGridViewItem.containsKey(imgKey)) {
							holder.circleProgressView.setProgress(100);
							holder.circleProgressView.setVisibility(View.GONE);
							holder.imageView.setImageBitmap(bitmap);
							context.mapGridViewItem.get(imgKey).setBitmap(bitmap);
							context.mapGridViewItem.get(imgKey).setImgStatus(NORMAL);
						}
					}
				});
			}
			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (context.mapGridViewItem.containsKey(imgKey)) {
							holder.circleProgressView.setVisibility(View.GONE);
							holder.dowmLoad.setVisibility(View.VISIBLE);
							context.mapGridViewItem.get(imgKey).setImgStatus(DOWNLOADING_FAIL);
						}
					}
				});
			}
		});
	}
	
	/**
	 * 上传图片
	 */
	public void uploadImg(final ViewHolder holder,final GridViewItem gridViewItem) {
		final String imgKey = gridViewItem.getImgKey();
		// Cleared first so binds that follow do not match this key and start a second upload.
		tag="";
		String url = RequestUrl.pictureupLoadUrl+userId;
		
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.lv_progressBar.setVisibility(View.VISIBLE);
		holder.remind.setVisibility(View.VISIBLE);
	    holder.remind.setTextColor(Color.WHITE);
		holder.remind.setText("加密上传中...");
		// Assumes the key is in the map; this method is reached from getView only for an item with
		// a local bitmap and a key equal to tag.
		context.mapGridViewItem.get(imgKey).setImgStatus(UPLOADING);
		// The bitmap's in-memory byte count is passed as the size argument, so getBitmap() must
		// not be null here.
		ImageUtil.upLoadImg(context, ""+userId, gridViewItem.getBitmap().getByteCount(), imgKey, url, gridViewItem.getImagePath(), new OSSProgressCallback() {
			@Override
			public void onProgress(Object request, final long currentSize, final long totalSize) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ratio of bytes sent, turned into a whole percent: 512 of 1024 gives 0.5,
						// and progress 50.
						double d = (double) currentSize/totalSize;
						int parseInt = (int) Math.round(d * 100);
						holder.progressBar.setProgress(parseInt);
					}
				});
			}
		}, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (context.mapGridViewItem.containsKey(imgKey)) {
							holder.lv_progressBar.setVisibility(View.GONE);
							context.mapGridViewItem.get(imgKey).setImgStatus(NORMAL);
							// A finished upload is queued in the activity's updateImgList, and the
							// item's large bitmap is cached under the key plus "_bigbimap".
							context.updateImgList.add(gridViewItem);
							aCache.put(imgKey+"_bigbimap",context.mapGridViewItem.get(imgKey).getBigbitmap());
						}
					}
				});
			}
			
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// a client-side failure comes without a service exception
				if (serviceException != null) {
					serviceException.toString();
				}
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (context.mapGridViewItem.containsKey(imgKey)) {
							// UPLOADING_FAIL makes later binds redraw the red failure label
							// instead of the progress bar.
							context.mapGridViewItem.get(imgKey).setImgStatus(UPLOADING_FAIL);
							holder.progressBar.setVisibility(View.GONE);
							holder.remind.setText("上传失败");
							holder.remind.setTextColor(Color.RED);
						}
					}
				});
			}
		});
	}
}
