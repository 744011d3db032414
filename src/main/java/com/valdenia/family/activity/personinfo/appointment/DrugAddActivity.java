/*
 * Lets the user create or edit a drug record with a name, usage, dosage and up to two photos.
 * initView reads userId and isCreate from the intent extras; in edit mode it restores the record
 * from the "DrugModel" cache entry and fills the fields and thumbnails from cached bitmaps or by
 * downloading them. Each picked photo goes into the first hidden slot and is uploaded with
 * ImageUtil.upLoadImg, and each uploaded key is collected in updateImgUrl, which saveData sends to
 * the presenter along with the text fields. The presenter answers through ondrugaddRequest with a
 * tag that selects add, modify or photo-delete handling, and isSaving blocks repeated saves until
 * a failure clears it.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.bean.DrugAddBean;
import com.valdenia.family.bean.DrugAddImageListBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.lisenter.HeaderImageLisenter;
import com.valdenia.family.presenter.DrugAddPresenter;
import com.valdenia.family.presenter.DrugAddPresenter.OnDrugAdd;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.ImageDialog;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.ToastDialog;
import com.valdenia.family.view.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import simplecache.ACache;

public class DrugAddActivity extends BaseActivity implements OnClickListener,OnDrugAdd {

	/**
	 * Replaced in initView by the "isCreate" intent extra, so this initial value only holds before
	 * that call.
	 */
	private Boolean isCreate=true;//true：是新建 false：是修改（有图片信息）
	
	/**
	 * These tags are compared with the tag passed to ondrugaddRequest to tell which request has
	 * finished.
	 */
	private final int drugaddYES_TAG = 0;
	private final int drugDeletePhoto_TAG = 1;
	private final int drugModifyData_TAG = 2;
	
	private RelativeLayout rlv_dosage, rlv_title, rlv_usage;
	/**
	 * In edit mode this is replaced by the cached record; entry i of its image list belongs to
	 * slot imgs[i], and its idDrugHistory is sent when modifying.
	 */
	private DrugAddBean model = new DrugAddBean();
	private DrugAddBean beforeModel = new DrugAddBean();
	private EditText edit_dosage, edit_title, edit_usage;
	private ImageView img_photo1, img_photo2, img_search,img_return,img_drugadd_uploadphoto;
	private TextView btn_save;
	/**
	 * Generated once per activity and handed both to HeaderImageLisenter and to
	 * setmBitmapByActivityResult, so the picker and the result handler refer to the same temporary
	 * file name.
	 */
	private String localTempImageFileName = ImageUtil.getImageName();
	
	private int userId;

	private DrugAddPresenter drugAddPresenter;
	private LoadingDialog loadingDialog;
	ToastDialog toastDialog;
	/**
	 * Two photo slots; the array index is the same index used for the model's image list and for
	 * indexImg.
	 */
	private ImageView[] imgs;
	/**
	 * Object keys of photos uploaded during this session. Only these keys reach
	 * drughistoryimgsList in saveData, and removeImg takes a key back out.
	 */
	private ArrayList<String> updateImgUrl = new ArrayList<String>();
	private ACache aCache;
	Boolean isSaving = false;// 是否正在保存的标志位，若是则不允许连续点击
	/**
	 * Set only after a server-side photo delete succeeds; Back then saves before it closes.
	 */
	Boolean isChange = false;// 是否更改过了数据
	/**
	 * Appended to an image key both for the thumbnail download key and for the "_bitmap" cache
	 * key, so the cache lookups and writes stay in step.
	 */
	String size = "@140w_100h.jpg";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.drugadd_layout);
		initView();
	}
	
	public void initView(){
		// The starting intent must carry extras; a missing key gives userId 0 and isCreate false.
		aCache = ACache.get(this);
		loadingDialog = new LoadingDialog(this, 1);
		userId = getIntent().getExtras().getInt("userId");
		isCreate = getIntent().getExtras().getBoolean("isCreate");
		drugAddPresenter = new DrugAddPresenter(this);
		
		img_photo1 = (ImageView) findViewById(R.id.img_drugadd_photo1);
		img_photo2 = (ImageView) findViewById(R.id.img_drugadd_photo2);
		img_drugadd_uploadphoto = (ImageView) findViewById(R.id.img_drugadd_uploadphoto);
		rlv_title = (RelativeLayout) findViewById(R.id.rlv_drugadd_setname);
		edit_title = (EditText) findViewById(R.id.edit_drugadd_drugname);
		img_search = (ImageView) findViewById(R.id.img_drugadd_searchdrug);

		rlv_usage = (RelativeLayout) findViewById(R.id.rlv_drugadd_usage);
		edit_usage = (EditText) findViewById(R.id.edit_drugadd_usage);

		rlv_dosage = (RelativeLayout) findViewById(R.id.rlv_drugadd_dosage);
		edit_dosage = (EditText) findViewById(R.id.edit_drugadd_dosage);

		btn_save = (TextView) findViewById(R.id.tv_head_title);
		img_return = (ImageView) findViewById(R.id.img_head_return);
		img_return.setOnClickListener(this);
		img_photo1.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		rlv_dosage.setOnClickListener(this);
		rlv_usage.setOnClickListener(this);
		img_search.setOnClickListener(this);
		rlv_title.setOnClickListener(this);
		img_photo2.setOnClickListener(this);
		img_drugadd_uploadphoto.setOnClickListener(this);
		// Slot 0 is photo1 and slot 1 is photo2; onImgChooseBack fills them in this order.
		imgs = new ImageView[]{img_photo1,img_photo2};
		// The add-photo button starts out visible and is hidden again only when both slots are
		// occupied.
		img_drugadd_uploadphoto.setImageDrawable(getResources().getDrawable(R.drawable.qiniu_home_uploadtips_add));
		img_drugadd_uploadphoto.setVisibility(View.VISIBLE);
		// The record is restored only when editing and only when a non-empty "DrugModel" string is
		// cached.
		if(!isCreate&&Util.isNotNull(aCache.getAsString("DrugModel"))){
			Gson gson = new Gson();
			model=gson.fromJson(aCache.getAsString("DrugModel"), new TypeToken<DrugAddBean>() {}.getType());
			edit_title.setText(Util.isNull(model.getDrugName())?"":model.getDrugName());
			edit_dosage.setText(Util.isNull(model.getDrugQuantity())?"":model.getDrugQuantity());
			edit_usage.setText(Util.isNull(model.getUseMethod())?"":model.getUseMethod());
			if(model.getDrughistoryimgsList()!=null){
				// List entry i fills slot i. A cached thumbnail under key+size+"_bitmap" is used
				// when present; otherwise downLoadImg fetches key+size and, because it appends
				// "_bitmap" itself, caches the result under that same key.
				for(int i = 0;i<model.getDrughistoryimgsList().size();i++){
					DrugAddImageListBean tempBean = (DrugAddImageListBean) model.getDrughistoryimgsList().get(i);
					Bitmap bitmap = aCache.getAsBitmap(tempBean.getDrugImgUrl()+size+"_bitmap");
					imgs[i].setVisibility(View.VISIBLE);
					if(bitmap!=null){
						imgs[i].setImageBitmap(bitmap);
					}else{
						downLoadImg(this, null, userId, tempBean.getDrugImgUrl()+size, imgs[i],null,false);
					}
				}
				// Two stored photos fill both slots, so no add button is needed.
				if(model.getDrughistoryimgsList().size()>1){
					img_drugadd_uploadphoto.setVisibility(View.GONE);
				}
			}
		}
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 5 is read as a picked name carrying "medicalName"; every other result,
		// cancellation included, goes to the photo handler.
		if (resultCode == 5) {
			String medicalName = data.getExtras().getString("medicalName");
			if (Util.isNotNull(medicalName)) {
				edit_title.setText(medicalName);
			}
		} else {// 照片选择完成后的返回
			onImgChooseBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Makes the field editable and focused and opens the soft keyboard, so a tap on the
	 * surrounding row behaves like a tap on the field.
	 */
	public void setEditText(EditText editText){
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	@Override
	public void onClick(View v) {
		Bitmap bitmap = null,bitmaps =null;
		// When no saved entry applies, this fresh bean's id and URL are the values passed on to
		// preDialog.
		DrugAddImageListBean imageListBean= new DrugAddImageListBean();
		switch (v.getId()) {
		case R.id.img_head_return:
			Back();
			break;
		case R.id.img_drugadd_photo1:
			// A saved first image with a nonzero id uses its cached thumbnail and large bitmap.
			// Otherwise the bitmap shown in the slot serves as both the small and the large image.
			// A null large bitmap makes preDialog download the full image.
			if(Util.isNotNull(model.getDrughistoryimgsList())&&model.getDrughistoryimgsList().get(0).getIdDrugHistoryImgs()!=0){
				imageListBean = (DrugAddImageListBean) model.getDrughistoryimgsList().get(0);
				if(Util.isNotNull(aCache.getAsBitmap(imageListBean.getDrugImgUrl()+size+"_bitmap"))){
					bitmap = aCache.getAsBitmap(imageListBean.getDrugImgUrl()+size+"_bitmap");
					bitmaps = aCache.getAsBitmap(imageListBean.getDrugImgUrl()+"_bigbitmap");
				}
			}else{
				if(imgs[0].getDrawable()!=null){
					bitmap = ((BitmapDrawable)imgs[0].getDrawable()).getBitmap();	
					bitmaps = bitmap;	
				}	
			}
			preDialog(0,imageListBean.getIdDrugHistoryImgs(),imageListBean.getDrugImgUrl(),bitmap,bitmaps);			
			break;
		case R.id.img_drugadd_photo2:
			// The size check guards get(1) when the record holds only one image.
			if(Util.isNotNull(model.getDrughistoryimgsList())&&model.getDrughistoryimgsList().size()>1&&model.getDrughistoryimgsList().get(1).getIdDrugHistoryImgs()!=0){
				imageListBean = (DrugAddImageListBean) model.getDrughistoryimgsList().get(1);
				if(Util.isNotNull(aCache.getAsBitmap(imageListBean.getDrugImgUrl()+size+"_bitmap"))){
					bitmap = aCache.getAsBitmap(imageListBean.getDrugImgUrl()+size+"_bitmap");
					bitmaps = aCache.getAsBitmap(imageListBean.getDrugImgUrl()+"_bigbitmap");
				}
			}else{
				if(imgs[1].getDrawable()!=null){
					bitmap = ((BitmapDrawable)imgs[1].getDrawable()).getBitmap();
					bitmaps = bitmap;
				}	
			}
			preDialog(1,imageListBean.getIdDrugHistoryImgs(),imageListBean.getDrugImgUrl(),bitmap,bitmaps);
			break;
		case R.id.img_drugadd_uploadphoto:
			// The chosen image comes back through onActivityResult, where onImgChooseBack reads
			// the same temporary file name.
			new HeaderImageLisenter(DrugAddActivity.this, localTempImageFileName).onClick(img_drugadd_uploadphoto);
			break;
			
		case R.id.tv_head_title:// 保存
			saveData();
			break;
		case R.id.rlv_drugadd_setname:// 药品名称
			setEditText(edit_title);
			break;
		case R.id.img_drugadd_searchdrug:// 搜索药品
			Intent intent = new Intent(DrugAddActivity.this, SearchMedicalActivity.class);
			intent.putExtra("from", 1);
			// Request code 0 with "from" set to 1; the name comes back through onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.rlv_drugadd_usage:// 药品用法
			setEditText(edit_usage);
			break;
		case R.id.rlv_drugadd_dosage:// 药品用量
			setEditText(edit_dosage);
			break;
		default:
			break;
		}

	}
	/**
	 * Remembers the slot shown in the dialog, because the delete response carries only the image
	 * key.
	 */
	int indexImg;
	/**
	 * Shows the photo with a delete action. A photo with a nonzero id is deleted on the server
	 * after confirmation; any other photo is removed locally. When a key is known but no large
	 * bitmap is cached, the full image is fetched and loaded over the thumbnail.
	 */
	public void preDialog(int index,int idDrugHistoryImgs,String imgKey,Bitmap bitmap,Bitmap bigBitmap){
		indexImg = index;
		ImageDialog imageDialog = new ImageDialog(DrugAddActivity.this,bitmap,bigBitmap,userId);
		OnClickListener deleteLisenter = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A nonzero id means the photo is stored on the server, so deleting it needs
				// confirmation and a request.
				if(idDrugHistoryImgs!=0){
					final CommonDialog dialog = new CommonDialog(DrugAddActivity.this, "", "您确定要删除这张照片吗？","取消", "确定");
					dialog.setLeftClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setRightClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imageDialog.dismiss();
							dialog.dismiss();
							loadingDialog.show();
							// The body is a JSON array holding one object; for example, id 42 is
							// sent as [{"idDrugHistoryImgs":42}]. imgKey is passed along, and
							// ondrugaddRequest reads the delete result as that key.
							ArrayList<JSONObject> list = new ArrayList<JSONObject>();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("idDrugHistoryImgs", idDrugHistoryImgs);
							JSONObject para = new JSONObject(map);
							list.add(para);
							drugAddPresenter.getdeletephotoRequest(RequestUrl.deletedrugphotoUrl,DrugAddActivity.this,list.toString().trim(),imgKey);
						}
					});
					dialog.show();
				}else{
					imageDialog.dismiss();
					// For a photo picked in this session the key comes from the view tag set in
					// onImgChooseBack. If its upload has finished, removeImg also clears the cache
					// and the pending list; otherwise only the slot is hidden.
					String key = imgKey!=null?imgKey:(String)imgs[index].getTag();
					if(updateImgUrl.contains(key)){
						removeImg(key,index);
					}else{
						imgs[index].setVisibility(View.GONE);
						img_drugadd_uploadphoto.setVisibility(View.VISIBLE);
					}
					
				}
				
			}
		};
		imageDialog.setDeleteLisenter(deleteLisenter);
		imageDialog.show();
		// The large image is fetched only when there is a key to fetch and no large bitmap is
		// cached; the thumbnail serves as the placeholder while it loads.
		if(Util.isNotNull(imgKey)&&bigBitmap==null){
			String tokenUrl = RequestUrl.picturedownLoadUrl+ userId;
			final Bitmap bitmap2 = bitmap;
			ImageUtil.DownLoadBigImg downLoadBigImg = new ImageUtil.DownLoadBigImg() {
				
				@Override
				public void imgUrl(String imgUrl) {
					loadingDialog.dismiss();
					if(Util.isNotNull(imgUrl)){
						Drawable drawable =  new BitmapDrawable(bitmap2);
						ImageUtil.getImageLoader(imgUrl,imageDialog.getImageView(),drawable);
					}
				}
			};
			ImageUtil.DownLoadBigImg(downLoadBigImg,this,userId+"",tokenUrl,imgKey);
		}
	}
	

	/**
	 * saveData 保存数据
	 */
	public void saveData() {
		if (isSaving) {
			// 如果在保存那么就不允许连续点击，点击保存按钮后的返回来的判断设置为false；
		} else {
			// Saving needs at least one visible photo or a non-empty drug name.
			if((img_photo1.getVisibility()==View.GONE&&img_photo2.getVisibility()==View.GONE)
				&&(Util.isNull(edit_title.getText().toString().trim()))){
				toastDialog= UIUtil.toast(this, "请上传药品照片或填写药名", false);
			}else{
			isSaving = true;
			loadingDialog.show();

			String title = edit_title.getText().toString().trim();
			String usage = edit_usage.getText().toString().trim();
			String dosage = edit_dosage.getText().toString().trim();
			// All three text fields are always sent under the keys drugName, useMethod and
			// drugQuantity, even when empty.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("drugName", title==null?"":title);
			map.put("useMethod",usage==null?"":usage);
			map.put("drugQuantity",dosage==null?"":dosage);
			List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();
			// Two uploaded keys k1 and k2 become [{"drugImgUrl":k1},{"drugImgUrl":k2}]; with no
			// uploads the key is left out of the request.
			for(int i = 0;i<updateImgUrl.size();i++){
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("drugImgUrl", updateImgUrl.get(i));
				listmap.add(map3);
			}
			if(listmap.size()!=0){
				map.put("drughistoryimgsList", listmap);
			}
			// A create request carries userId, while a modify request carries the restored
			// record's idDrugHistory.
			if (isCreate) {
				map.put("userId", userId);
				JSONObject param = new JSONObject(map);
				String data = param.toString().trim();
				drugAddPresenter.getdrugaddYESRequest(RequestUrl.drugaddUrl,this,data);
			} else {
				map.put("idDrugHistory", model.getIdDrugHistory());
				JSONObject param = new JSONObject(map);
				String data = param.toString().trim();
				drugAddPresenter.getdrugmodifyRequest(RequestUrl.modifydrugdataUrl,this,data);
			}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Dismissing the dialogs here keeps them from outliving the activity window.
		 if (loadingDialog!=null) {
			 loadingDialog.dismiss();
		}
		 if(toastDialog!=null){
			 toastDialog.dismiss();
		 }
	}

	@Override
	public void ondrugaddRequest(int tag,boolean isSuccess,String result) {
		// The loading dialog is closed for every tag before the outcome is handled.
		loadingDialog.dismiss();
		if(tag==drugaddYES_TAG){//添加药品
			if (isSuccess) {
				// The raw response is cached as "DrugModel" and result code 1 is set only when the
				// response is non-empty. isSaving stays true, so no second save can start during
				// the 3000 ms delay before finish.
				if(Util.isNotNull(result)){
					aCache.put("DrugModel",result);
					setResult(1);
				}
				toastDialog= UIUtil.toast(this, "保存成功", true);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 3000);
			} else {
				toastDialog= UIUtil.toast(this, "保存失败", false);
				isSaving = false;
			}	
		}else if(tag == drugModifyData_TAG){
			if (isSuccess) {
				if(Util.isNotNull(result)){
					Gson gson = new Gson();
					// isSelected is copied from the record loaded at start before the response is
					// cached again. Result code 2 is set even when the response is empty, and the
					// screen closes at once.
					DrugAddBean drugAddBean=gson.fromJson(result, new TypeToken<DrugAddBean>() {}.getType());
					drugAddBean.setIsSelected(model.getIsSelected());
					String s=DataUtil.objectToJSON(drugAddBean);
					aCache.put("DrugModel",s);
				}
				setResult(2);
				toastDialog= UIUtil.toast(this, "更新成功", true);
				finish();
			} else {
				toastDialog= UIUtil.toast(this, "更新失败", false);
				isSaving = false;
			}
		}else if(tag == drugDeletePhoto_TAG){
			if(isSuccess){
				// The delete result is the image key. The slot's entry becomes a fresh bean, the
				// image is removed, and isChange makes Back save before leaving.
				String imgKey = result;
				model.getDrughistoryimgsList().set(indexImg, new DrugAddImageListBean());
				removeImg(imgKey,indexImg);
				isChange = true;
			}else{
				toastDialog= UIUtil.toast(this, "删除失败", false);
			}	
		}	
	}
	

	
	/**
	 * 移除图片缓存并隐藏对应的图片
	 */
	public void removeImg(String url,int index){
		// Both cache entries for the key are cleared: the large "_bigbitmap" and the thumbnail
		// under key+size+"_bitmap". Hiding the slot frees it, so the add button returns.
		aCache.remove(url+"_bigbitmap");
		aCache.remove(url+size+"_bitmap");
		updateImgUrl.remove(url);
		imgs[index].setVisibility(View.GONE);
		img_drugadd_uploadphoto.setVisibility(View.VISIBLE);
	}
	

	
	private void onImgChooseBack(int requestCode, int resultCode, Intent data) {
		// The loading dialog stays open until the upload callbacks close it, or it is dismissed
		// here when there is no bitmap or no network.
		loadingDialog.show();
		Map<String, Object> map = ImageUtil.setmBitmapByActivityResult(DrugAddActivity.this, requestCode, resultCode,
				data, localTempImageFileName);
		final  String uploadPath = (String) map.get("path");// 取得选择的图片本地路径
		final Bitmap bitmap = (Bitmap)map.get("bitmap");
		if(bitmap!=null){
			// A new object key for each picked photo; it is stored in the slot's tag so a delete
			// before the upload finishes can still find it.
			final String objectkey = ImageUtil.getImageName(userId, 8);
			for(int i = 0;i<imgs.length;i++){
				if(imgs[i].getVisibility()==View.GONE){
					imgs[i].setImageBitmap(bitmap);
					imgs[i].setTag(objectkey);
					imgs[i].setVisibility(View.VISIBLE);
					// Setting i to the array length stops the loop after the first hidden slot is
					// filled.
					i=imgs.length;
				}
			}
			// With both slots visible, no further photo can be added.
			if(imgs[0].getVisibility()==View.VISIBLE&&imgs[1].getVisibility()==View.VISIBLE){
				img_drugadd_uploadphoto.setVisibility(View.GONE);
			}
		
			// Without a network, no upload is started and the loading dialog is dismissed here.
			if(Util.isNetworkAvailable(DrugAddActivity.this)){
				uploadImg(bitmap,objectkey,uploadPath );
			}else{
				loadingDialog.dismiss();
				UIUtil.toast(DrugAddActivity.this, "上传失败", false);
			}
		}else{
			loadingDialog.dismiss();
		}		
	}
	
	public void uploadImg(final Bitmap bitmap,String objectkey,String localPath ){
		String tokenUrl = RequestUrl.pictureupLoadUrl+ userId;
		// The bitmap's byte count is what is passed to the upload as its total size.
		int total = bitmap.getByteCount();
		OSSProgressCallback osspcallback = new OSSProgressCallback() {
			@Override
			public void onProgress(Object request, long currentSize, long totalSize) {
			}
		};
		OSSCompletedCallback<PutObjectRequest, PutObjectResult> osscCompletedCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateImgUrl.add(objectkey);
						UIUtil.toast(DrugAddActivity.this, "上传成功", true);
						aCache.put(objectkey+size+"_bitmap", bitmap);
						loadingDialog.dismiss();
					
					}
				});
			}
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {	
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The UI is touched only while this activity is still running.
						if(Util.isActivityRunning(DrugAddActivity.this, DrugAddActivity.this.getClass().getName())){
						loadingDialog.dismiss();
						UIUtil.toast(DrugAddActivity.this, "上传失败", false);
						}
					}
				});
			}
		};
		
		ImageUtil.upLoadImg(this, userId+"", total, objectkey, tokenUrl,localPath, osspcallback,osscCompletedCallback);
	}
	
	// 下载图片
	public final static void downLoadImg(final Activity context,final LoadingDialog loadingDialog,int userId,final String imgKey,final ImageView imageView,final  ZoomImageView imageViewBig,final boolean isBig) {
		
		
		String tokenUrl = RequestUrl.picturedownLoadUrl + userId;
		
		OSSCompletedCallback<GetObjectRequest, GetObjectResult> ossCompletedCallback = new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				final Bitmap bitmap = BitmapFactory.decodeStream(result.getObjectContent());
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ACache aCache = ACache.get(context);
						if(isBig){
							imageViewBig.setImageBitmap(bitmap);
						}else{
							imageView.setImageBitmap(bitmap);
							aCache.put(imgKey+"_bitmap", bitmap);
						}
						
						if (loadingDialog!=null) {
							loadingDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// On failure only the small view shows the error image; the zoom view is
						// left as it is.
						if(!isBig){
							imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.images_loaderr));
						}
						if (loadingDialog!=null) {
							loadingDialog.dismiss();
						}
					}
				});
			}
		};

		ImageUtil.DownLoadImg(context, userId + "", tokenUrl, imgKey,ossCompletedCallback);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics sessions are resumed here and paused in onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	//返回键
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
	// Returns true for every key, so the default back handling never runs and Back decides whether
	// to close.
	if(keyCode==KeyEvent.KEYCODE_BACK){ 
		Back();
	} 
	return true; 
	}
	
	private void Back(){	
		// Leaving after a server-side photo delete saves first; with nothing to save it just closes.
		if(isChange){
			// saveData sets isSaving only when it sends a request, and the response handler then
			// closes the screen. If validation fails, nothing is sent and the screen closes here
			// without saving.
			saveData();
			if(!isSaving){
				finish();
			}
		}else{
			finish();
		}
	}

}
