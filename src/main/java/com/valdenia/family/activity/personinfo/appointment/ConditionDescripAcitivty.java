/*
 * Lets the user enter a symptom description, a treatment reason and symptom photos for one
 * appointment, either for a new record or for an existing one. The intent extras choose the mode.
 * In edit mode the screen fills itself from a cached JSON string or, failing that, from a
 * presenter request. The presenter answers through onConditionDataPulled, which fills the fields
 * via preData. Photos are tracked by the ordered key list `list` and by `mapGridViewItem`, which
 * must be changed together. Saving goes through the presenter. A successful save, or leaving edit
 * mode with Back, writes the bean as JSON to ACache under ConditionDescripAcitivty_key and sets
 * result 3.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.adapter.ConditionGridViewAdapter;
import com.valdenia.family.adapter.GridViewItem;
import com.valdenia.family.bean.ConditionDescBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.lisenter.ChooseImageLisenter;
import com.valdenia.family.presenter.ConditionDescPresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.CommonGridView;
import com.valdenia.family.view.ImageDialog;
import com.valdenia.family.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import simplecache.ACache;

/**
 * @类名 ConditionDescripAcitivty
 * @功能描述 用于新建和编辑预约Activity-> 症状描述
 */

public class ConditionDescripAcitivty extends BaseActivity implements
		View.OnClickListener, ConditionDescPresenter.CallBack {
	private ImageView iv_back, iv_nonetwork;
	private TextView tv_title, tv_title_one, tv_title_two, tv_save,tv_remind;
	private CommonGridView gridView;
	private EditText et_content, et_reason;
	private ConditionGridViewAdapter gridViewAdapter;
	ScrollView sv_info;
	int userId;
	LinearLayout llv_edit;
	LinearLayout llv_reLoad,llv_reason;
	private LoadingDialog loadingDialog;
	private ConditionDescPresenter conditPresenter;
	/**
	 * Read from the "isCreate" extra. When true, nothing is loaded, saving calls the create
	 * endpoint, and Back writes no cache.
	 */
	private Boolean isCreate = false;
	/**
	 * Photo file name made once per screen. The same name goes to ChooseImageLisenter and to the
	 * result parser so the camera output can be found again.
	 */
	private String localTempImageFileName;
	/**
	 * 症状描述 key
	 */
	public static String ConditionDescripAcitivty_key = "ConditionDescripAcitivty_conditiondescBean";

	/**
	 * 记录需要显示的图片key List
	 */
	public ArrayList<String> list = new ArrayList<>();
	/**
	 * Images whose keys are sent with an update. Back and deleteImage remove entries from it by
	 * matching imgKey.
	 */
	public List<GridViewItem> updateImgList;
	/**
	 * 记录需要显示的图片
	 * GridViewItem imgKey map
	 * */
	public HashMap<String, GridViewItem> mapGridViewItem = new HashMap<>();
	/**
	 * 标题字段
	 */
	private final String[] conditionRes = { "症状描述", "上传症状图片" };
	private ACache aCache;
	private Gson gson;
	private ConditionDescBean bean;
	/**
	 * isSaving is set when a request is sent and cleared on failure, so a second tap on save is
	 * ignored while one is pending. isExample makes the whole screen read-only.
	 */
	Boolean isSaving,isExample;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this line
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conditiondesc_info_layout);
		SysApplication.getInstance().addActivity(this);

		bean = new ConditionDescBean();
		gson = new Gson();
		localTempImageFileName = ImageUtil.getImageName();
		updateImgList = new ArrayList<>();
		isSaving = false;
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		
		loadingDialog = new LoadingDialog(ConditionDescripAcitivty.this);
		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply idAppointment, isExample, isCreate and userId.
		idAppointment = getIntent().getExtras().getInt("idAppointment");
		isExample = getIntent().getExtras().getBoolean("isExample");
		aCache = ACache.get(this);
		isCreate = getIntent().getExtras().getBoolean("isCreate");
		userId = getIntent().getExtras().getInt("userId");
		conditPresenter = new ConditionDescPresenter(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title_one = (TextView) findViewById(R.id.tv_left_title);
		tv_title_two = (TextView) findViewById(R.id.tv_right_title);
		sv_info = (ScrollView) findViewById(R.id.sv_select_info);
		llv_edit = (LinearLayout) findViewById(R.id.llv_disorder);
		llv_reLoad =  (LinearLayout) findViewById(R.id.llv_reload);
		iv_nonetwork = (ImageView)findViewById(R.id.iv_noworknetwork_pic);
		BitmapDrawable drawable = ImageUtil.getBitmap(
				ConditionDescripAcitivty.this, R.mipmap.nonetwork);
		iv_nonetwork.setImageDrawable(drawable);
		gridView = (CommonGridView) findViewById(R.id.gridView);
		et_content = (EditText) findViewById(R.id.et_disorder_content);
		et_reason = (EditText) findViewById(R.id.et_reason);//送出原因
		llv_reason = (LinearLayout) findViewById(R.id.llv_reason);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_remind = (TextView)findViewById(R.id.tv_disorder);
		
		iv_back.setOnClickListener(this);
		// Read-only mode hides save and blocks input. A null key listener stops typing in
		// et_content, and the reason box is disabled outright. The taps on the edit area and the
		// reload image stay unregistered.
		if(isExample)
		{
			tv_save.setVisibility(View.GONE);
			et_content.setKeyListener(null);
			et_reason.setEnabled(false);
			et_reason.setInputType(InputType.TYPE_NULL);
			et_reason.setOnKeyListener(null);
		}else
		{
			tv_save.setOnClickListener(this);
			llv_edit.setOnClickListener(this);
			iv_nonetwork.setOnClickListener(this);
		}
		
		tv_remind.setText(getResources().getString(R.string.condition_remind));
		tv_remind.setVisibility(View.VISIBLE);
		// Also builds the grid adapter through initGridView, so gridViewAdapter exists before
		// preData or onActivityResult use it.
		pre(conditionRes,
				"症状描述",
				getResources().getString(
						R.string.ediet_content_hint),
						getResources().getString(R.string.et_conition_hint));
		// In edit mode a cached, non-null bean is shown at once. A missing cache entry, or JSON
		// that parses to null, falls back to a server request whose reply arrives in
		// onConditionDataPulled.
		if (isCreate == false) {
			String disdesc = aCache.getAsString("Appointment_ConditionDesc");
			if (Util.isNotNull(disdesc)) {
				bean = gson.fromJson(disdesc,
						new TypeToken<ConditionDescBean>() {
						}.getType());
				if (Util.isNull(bean)) {
					loadingDialog.show();
					conditPresenter.getConditiondesc(
							ConditionDescripAcitivty.this,
							RequestUrl.getConditionUrl, idAppointment);
				} else {
					preData();
				}

			} else {
				loadingDialog.show();
				conditPresenter
				.getConditiondesc(ConditionDescripAcitivty.this,
						RequestUrl.getConditionUrl, idAppointment);

			}

		}

	}

	/**
	 * 设置字段
	 * @param res
	 * @param condition
	 */
	private void pre(String[] res, String condition,String content,String  reason) {
		tv_title_one.setText(res[0]);
		tv_title_two.setText(res[1]);
		tv_title.setText(condition);
		// The reason row is made visible here on every screen, so its hint is always shown.
		llv_reason.setVisibility(View.VISIBLE);
		et_content.setHint(content);
		et_reason.setHint(reason);
		initGridView();
	}

	/**
	 * 将焦点移到编辑框并弹出软键盘
	 * @param editText
	 */
	public void setEditText(EditText editText) {
		// Focusable in touch mode must be enabled before requestFocus, or the keyboard has no
		// focused view to attach to.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputmethodmanager = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmethodmanager.showSoftInput(editText, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Back();
			break;
		case R.id.tv_save:
			saveData();
		
			break;
		case R.id.llv_disorder:
			setEditText(et_content);
			break;
		// Tapping the no-network image retries the same load request as onCreate.
		case R.id.iv_noworknetwork_pic:
			loadingDialog.show();
			conditPresenter
					.getConditiondesc(ConditionDescripAcitivty.this,
							RequestUrl.getConditionUrl, idAppointment);
			break;

		default:
			break;
		}
	}	
	private void saveData()
	{
		// Nothing happens while a save is pending. Any image with status 3 blocks the save with
		// the "please wait, uploading" toast.
		if (!isSaving) {
			Boolean isUpload = false;
			for (int i = 0; i < list.size(); i++) {
				if (mapGridViewItem.get(list.get(i)).getImgStatus() == 3) {
					isUpload = true;
				}
			}
			if (isUpload == false) {
				Map<String, Object> map = new HashMap<String, Object>();
				List<String> tempList = new ArrayList<String>();
				// Only images with status 0 count as content. For example, with no text and two
				// images of status 1, tempList is empty and the user gets the "enter reason,
				// description or photo" toast.
				for (int i = 0; i < list.size(); i++) {
					if (mapGridViewItem.get(list.get(i)).getImgStatus() == 0) {
						tempList.add(list.get(i));
					}
				}

				String dieeaseDesc = "";
				String treatmentReason = "";
				if(Util.isNotNull(et_content.getText().toString().trim()))
				{
					dieeaseDesc = et_content.getText().toString().trim();
				}
				if(Util.isNotNull(et_reason.getText().toString().trim()))
				{
					treatmentReason = et_reason.getText().toString().trim();
				}
				//送出原因、症状描述和症状图片不能同时为空
				if(tempList.size() == 0 && Util.isNull(dieeaseDesc) && Util.isNull(treatmentReason))
				{
					UIUtil.toast(ConditionDescripAcitivty.this, "请输入原因、症状描述或上传照片", false);
				}else
				{
					isSaving = true;
					map.put("treatmentReason", treatmentReason);
					map.put("diseaseDesc", dieeaseDesc);
					List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
					map.put("idAppointment", idAppointment);
					loadingDialog.show();
					// Create sends the keys of the status-0 images in `list`, each as {"imgKey":
					// key} under "diseasedescimgs". The list is omitted when there are no images.
					if (isCreate) {
						if (list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								if (mapGridViewItem.get(list.get(i))
										.getImgStatus() == 0) {
									Map<String, Object> ImgMap = new HashMap<String, Object>();
									ImgMap.put("imgKey",
											mapGridViewItem.get(list.get(i))
													.getImgKey());
									lists.add(ImgMap);
								}

							}

							map.put("diseasedescimgs", lists);
						}
						JSONObject params = new JSONObject(map);
						conditPresenter.createConditiondesc(
								ConditionDescripAcitivty.this,
								RequestUrl.createConditionUrl,
								params.toString());

					} else {

						// Update sends the existing record id from the loaded bean, plus the keys
						// from updateImgList rather than from `list`.
						map.put("idDiseaseDesc", bean.getIdDiseaseDesc());					
						if (updateImgList.size() > 0) {
							for (int i = 0; i < updateImgList.size(); i++) {
								Map<String, Object> ImgMap = new HashMap<String, Object>();
								ImgMap.put("imgKey", updateImgList.get(i).getImgKey());
								lists.add(ImgMap);
							}
							map.put("diseasedescimgs", lists);
						}

						JSONObject params = new JSONObject(map);
						conditPresenter.updateConditiondesc(
								ConditionDescripAcitivty.this,
								RequestUrl.updateConditionUrl,
								params.toString());
					}
				}

			} else {
				isSaving = false;
				UIUtil.toast(ConditionDescripAcitivty.this, "图片正在上传，请稍后", false);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Map<String, Object> map = ImageUtil.setmBitmapByActivityResult(this,
				requestCode, resultCode, data, localTempImageFileName);
		String uploadPath = (String) map.get("path");
		Bitmap picBitmap = (Bitmap) map.get("bitmap");
		// A new key is made for every result, but it is only stored when a bitmap came back. A
		// cancelled pick adds nothing.
		String objectkey = ImageUtil.getImageName(userId, 1);
		if (picBitmap != null) {

			GridViewItem item = new GridViewItem();
			item.setImgKey(objectkey);
			item.setBigbitmap(picBitmap);
			item.setBitmap(picBitmap);
			item.setImagePath(uploadPath);
			// The key is appended to `list` and put into the map before the adapter is told. The
			// adapter reads both through the same `list` reference.
			list.add(objectkey);
			mapGridViewItem.put(objectkey, item);
			gridViewAdapter.update(list, objectkey);
		}

	}

	private int idAppointment;

	@Override
	public void onConditionDataPulled(String tag, boolean successful,
			Object result) {
		// Tags name the request that finished: a load, a create or update, or an image delete.
		if (tag.equals("getConditiondescRequest")) {
			loadingDialog.dismiss();
			if (Util.isNotNull(result)) {
				bean = (ConditionDescBean) result;
			}

			// preData runs even when the reply is empty. The bean then keeps its earlier value,
			// and an empty bean shows the reload panel in edit mode.
			preData();

		} else if (tag.equals("createConditiondescRequest")
				|| tag.equals("updateConditiondescRequest")) {
			loadingDialog.dismiss();
			if (successful) {
				UIUtil.toast(ConditionDescripAcitivty.this, "症状描述保存成功", true);
				String value ="";
				// If the server returns a body, it is cached as is. Otherwise the cache value is
				// rebuilt from the screen: the image count, the trimmed description and every item
				// still in the map, in `list` order.
				if(Util.isNotNull(result))
				{
					value = result.toString();
				}else
				{
					bean.setImgCount(list.size());
					bean.setDiseaseDesc(et_content.getText().toString().trim());
					ArrayList<GridViewItem> gridViewItems = new ArrayList<>();
					for (int i = 0; i < list.size(); i++) {
						if (mapGridViewItem.containsKey(list.get(i)) ) {
							gridViewItems.add(mapGridViewItem.get(list.get(i)));
						}
					}
					bean.setDiseasedescimgs(gridViewItems);
					value = DataUtil.objectToJSON(bean);
				} 
				aCache.put(ConditionDescripAcitivty_key, value);

				// Result code 3 tells the caller the description changed. The screen closes after
				// the delay; after a failure it stays open for another try.
				setResult(3);
				Util.Wait3SAndfinishActivity(ConditionDescripAcitivty.this);
			} else {
				isSaving = false;
				UIUtil.toast(ConditionDescripAcitivty.this, "症状描述保存失败", false);
			}
		} else if (tag.equals("deleteConditiondescImgRequest")) {

			if (successful) {
				aCache.remove(mapGridViewItem.get(list.get((Integer) result))
						.getImgKey()
						+ "@280w_200h.jpg_bitmap");
				// The map entry is removed before the list entry because the map is looked up by
				// the key still held at that position.
				mapGridViewItem.remove(list.get(((Integer) result).intValue()));
				list.remove(((Integer) result).intValue());
				gridViewAdapter.update(list);
				UIUtil.toast(ConditionDescripAcitivty.this, "删除成功", true);
			} else {
				UIUtil.toast(ConditionDescripAcitivty.this, "删除失败", false);
			}

		}
	}

	/**
	 * 初始化界面编辑框内容
	 */
	private void preData()
	{
		//无数据时显示重新加载界面
		if(Util.isNull(bean.getDiseaseDesc()) && Util.isNull(bean.getIdDiseaseDesc())
				 && Util.isNull(bean.getTreatmentReason()) && 
				 Util.isNull(bean.getDiseasedescimgs()) && isCreate == false)
		{
			llv_reLoad.setVisibility(View.VISIBLE);
			sv_info.setVisibility(View.GONE);
		}else
		{
			llv_reLoad.setVisibility(View.GONE);
			sv_info.setVisibility(View.VISIBLE);
			if (Util.isNotNull(bean.getDiseaseDesc())) {
				et_content.setText(bean.getDiseaseDesc());

			}
			if (Util.isNotNull(bean.getTreatmentReason())) {
				et_reason.setText(bean.getTreatmentReason());
			}
			if (Util.isNotNull(bean.getDiseasedescimgs())) {

				// Loaded images are appended to whatever `list` already holds, keyed by imgKey.
				for (int i = 0; i < bean.getDiseasedescimgs().size(); i++) {
					GridViewItem item = bean.getDiseasedescimgs().get(i);
					mapGridViewItem.put(item.getImgKey(), item);
					list.add(item.getImgKey());
				}
			}
			gridViewAdapter.update(list);
		}
	
	}


	public void initGridView() {

		// The adapter gets the activity's own `list`, so later update calls redraw from the shared
		// list.
		gridViewAdapter = new ConditionGridViewAdapter(this, list, userId);
		gridViewAdapter.isExample(isExample);
		gridView.setAdapter(gridViewAdapter);
		// Taps on grid items are handled only when the screen is editable.
		if(isExample == false)
		{
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View views,
						int position, long id) {
					onListViewItemCilck(views, position);
				}

			});
		}
	
		// The reload panel starts hidden. Only preData shows it again.
		llv_reLoad.setVisibility(View.GONE);

	}

	/**
	 * 点击gridview：添加图片、上传失败重新上传、下载失败重新下载或查看大图
	 */
	public void onListViewItemCilck(final View views, final int position) // 点击上传
	{

		// An empty list, or a position equal to list.size() (the cell after the last image), opens
		// the camera/album chooser. With two images, position 2 opens it.
		if (list.size() == 0 || position == list.size()) {

			new ChooseImageLisenter(ConditionDescripAcitivty.this,
					localTempImageFileName).onClick(views); // 相机相册选择

		} else if (mapGridViewItem.get(list.get(position)).getImgStatus() == 1) {
			preDialog(position, views);
		} else if(mapGridViewItem.get(list.get(position)).getImgStatus() == 2)
		{
			mapGridViewItem.get(list.get(position)).setImgStatus(0);
			mapGridViewItem.get(list.get(position)).setBitmap(null);
			ConditionGridViewAdapter.ViewHolder holder = (ConditionGridViewAdapter.ViewHolder)views.getTag();
			gridViewAdapter.downLoadImg(holder, mapGridViewItem.get(list.get(position)));

		}else if (mapGridViewItem.get(list.get(position)).getImgStatus() != 4 ){

			final GridViewItem gridViewItem = mapGridViewItem.get(list.get(position));
			final ImageDialog imageDialog = new ImageDialog(
					ConditionDescripAcitivty.this, gridViewItem.getBitmap(),
					gridViewItem.getBigbitmap(),userId);
			View.OnClickListener deleteLisenter = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final CommonDialog dialog = new CommonDialog(
							ConditionDescripAcitivty.this, "", "您确定要删除这张照片吗？",
							"取消", "确定");

					dialog.setLeftClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setRightClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// An image with id 0 is removed locally straight away. Any other image
							// goes through the server delete, and the local removal waits for the
							// reply in onConditionDataPulled.
							if (gridViewItem.getIdDiseaseDescImg() == 0) {
								// The cache name here follows the same "@280w_200h.jpg" +
								// "_bitmap" pattern as the delete reply.
								String objectKey = gridViewItem.getImgKey()
										+ "@280w_200h.jpg";
								aCache.remove(objectKey + "_bitmap");
								mapGridViewItem.remove(list.get(position));
								list.remove(position);
								gridViewAdapter.update(list);
								UIUtil.toast(ConditionDescripAcitivty.this,
										"删除成功", true);
							} else {
								deleteImage(position);
							}
							imageDialog.dismiss();

						}
					});
					dialog.show();
				}

			};
			imageDialog.setDeleteLisenter(deleteLisenter);

			imageDialog.show();

			// Without a large bitmap, the dialog opens first and the full image is fetched using a
			// URL built from userId. The thumbnail is the placeholder until the loader fills the
			// dialog's ImageView.
			if (gridViewItem.getBigbitmap() == null) {
				String tokenUrl = RequestUrl.picturedownLoadUrl + userId;
				ImageUtil.DownLoadBigImg downLoadBigImg = new ImageUtil.DownLoadBigImg() {

					@SuppressWarnings("deprecation")
					@Override
					public void imgUrl(String imgUrl) {
						loadingDialog.dismiss();
						if (Util.isNotNull(imgUrl)) {

							Drawable drawable = new BitmapDrawable(
									gridViewItem.getBitmap());

							ImageUtil.getImageLoader(imgUrl,
									imageDialog.getImageView(), drawable);

						}

					}
				};
				loadingDialog.show();
				ImageUtil.DownLoadBigImg(downLoadBigImg,
						ConditionDescripAcitivty.this, "" + userId, tokenUrl,
						gridViewItem.getImgKey());

			} else {
				imageDialog.getImageView().setImageBitmap(
						gridViewItem.getBigbitmap());

			}

		}

	}
	
	/**
	 * The order matters: preDialog treats index 0 as retry upload and index 1 as remove, and any
	 * other index only closes the dialog.
	 */
	public static String[] uploadFail = new String[] { "重新上传", "移除", "取消" };


	/**
	 * Dialog for a grid item with status 1. Its title bar is hidden, and the choices come from
	 * uploadFail.
	 */
	private void preDialog(final int list_position, final View views) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ConditionDescripAcitivty.this);
		final View view = View.inflate(ConditionDescripAcitivty.this,
				R.layout.dialog_item_list, null);

		LinearLayout ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.GONE);
		final AlertDialog dialog = builder.create();
		ListView list_dialog = (ListView) view
				.findViewById(R.id.list_selectItem);
		list_dialog.setAdapter(new ArrayAdapter<String>(
				ConditionDescripAcitivty.this, R.layout.dialog_confirm_item,
				uploadFail));

		list_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.item_list_bg));
				if (position == 0) {
					// Retry sets status 0 and hands the item and the tapped view's holder to the
					// adapter to upload again.
					mapGridViewItem.get(list.get(list_position)).setImgStatus(0);
					ConditionGridViewAdapter.ViewHolder holder = (ConditionGridViewAdapter.ViewHolder) views
							.getTag();
					gridViewAdapter.uploadImg(holder,
							mapGridViewItem.get(list.get(list_position)));

				} else if (position == 1) {
					// Remove is local only: the map entry and list entry go, and no request is
					// sent.
					mapGridViewItem.remove(list.get(list_position));
					list.remove(list_position);
					gridViewAdapter.update(list);
				}
				dialog.dismiss();
			}
		});

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Before the server delete, the image is taken out of updateImgList so a later update no
	 * longer sends its key.
	 */
	private void deleteImage(int position) {
		int k = updateImgList.size();
		for (int i = 0; i < k; i++) {
			if (mapGridViewItem.get(list.get(position)).getImgKey()
					.equals(updateImgList.get(i).getImgKey())) {
				updateImgList.remove(i);
				// Setting i to k ends the loop after the first match, so the shifted indices after
				// remove(i) are never visited.
				i = k;
			}
		}
		// The position travels with the request and comes back as the result, which is how the
		// reply finds the same list entry.
		conditPresenter.deleteConditiondescImg(ConditionDescripAcitivty.this,
				RequestUrl.deleteConditionImgUrl, mapGridViewItem.get(
						list.get(position)).getIdDiseaseDescImg(), position);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through Back() so edit mode can write the cache. The method returns
		// true for every key, so all key presses are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();

		}
		return true;
	}

	/**
	 * 编辑时将已上传的图片信息写入缓存后返回
	 */
	public void Back() {
		// tempList is the same object as list, not a copy. The backward loop removes each key that
		// matches a status-0 entry of updateImgList, without shifting the indices still to be
		// visited. For example, [a, b, c] with b in updateImgList gives [a, c].
		if (isCreate == false) {
			ArrayList<GridViewItem> gridViewItems = new ArrayList<>();
			ArrayList<String> tempList = list;
			int imgCount = tempList.size();
			for(int i = imgCount - 1; i >= 0; i--)
			{
				for(int k = 0; k < updateImgList.size(); k++)
				{
					if(updateImgList.get(k).getImgStatus() == 0 &&
									mapGridViewItem.get(tempList.get(i)).getImgKey().equals(updateImgList.get(k).getImgKey()))
					{
						mapGridViewItem.remove(tempList.get(i));
						list.remove(i);
						break;
					}
				}
			}
			// The remaining status-0 items are cached with both bitmaps set to null, so the JSON
			// keeps only their data and not image pixels.
			imgCount = list.size();
			for (int i = 0; i < imgCount; i++) {
				if (mapGridViewItem.get(list.get(i)).getImgStatus() == 0) {
					mapGridViewItem.get(list.get(i)).setBitmap(null);
					mapGridViewItem.get(list.get(i)).setBigbitmap(null);
					gridViewItems.add(mapGridViewItem.get(list.get(i)));
				}
			}
			bean.setImgCount(gridViewItems.size());
			bean.setDiseasedescimgs(gridViewItems);
			String value = DataUtil.objectToJSON(bean);
			aCache.put(ConditionDescripAcitivty_key, value);
			// Result 3 is set only in edit mode. In create mode the screen closes with no result.
			setResult(3);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog may still be showing when the screen is destroyed, for example during
		// a pending request, so it is closed here.
		loadingDialog.dismiss();
	}

}
