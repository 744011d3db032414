/*
 * Form for adding or editing a doctor on a visit card, with the mode taken from the "isCreate"
 * intent extra. Mode 2 fills the fields from a doctor JSON cached under "doctorBean" and sends a
 * PUT keyed by idDoctors. Mode 1 POSTs a new doctor tied to idPatientCard. Mode 3 only writes the
 * bean to the cache with no network call. The title is held as a 1-based index into the title
 * array, with 0 meaning none. After a server success the response JSON replaces the cached bean,
 * and the screen closes three seconds later.
 */
package com.valdenia.family.activity.personinfo.visitcard;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.bean.VisitDoctorBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import simplecache.ACache;

//添加&编辑 医生
public class DoctorActivity extends BaseActivity{
	
	ImageView back;
	TextView save;
	EditText doctor_name;
	EditText doctor_department;
	TextView doctor_title;
	
	/**
	 * Volley queue that the create and update requests are added to.
	 */
	RequestQueue	 			reQueue;
	private ACache 				aCache;
	private Gson 				gson;
	LoadingDialog 				loadingDialog;
	/**
	 * Defaults to 1, the add mode, when the caller passes no extra.
	 */
	private int					isCreate;//1：添加医生入口；2：编辑医生入口；3：仅保存到缓存
	/**
	 * Sent only when creating; defaults to 0 if absent.
	 */
	private int 				idPatientCard;//添加医生时，需要传参就诊卡id
	/**
	 * Read from the cached bean in edit mode and sent only with updates.
	 */
	private int 				idDoctors;
	/**
	 * Level n maps to title[n-1]. For example, "主治医师" is index 1, so its level is 2.
	 */
	private String[] 			title={"住院医师","主治医师","副主任医师","主任医师","教授主任医师"};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_visitcard_addit_doctor);
		SysApplication.getInstance().addActivity(this);
		reQueue = VolleyUtil.initialize(this);
		// initData runs first because initView reads isCreate, gson and aCache.
		initData();
		initView();
	}
	private void initData() {
		gson=new Gson();
		aCache = ACache.get(this);
		isCreate =getIntent().getIntExtra("isCreate", 1);
		idPatientCard=getIntent().getIntExtra("idPatientCard", 0);
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);
		doctor_name=(EditText) findViewById(R.id.doctor_name);
		doctor_department=(EditText) findViewById(R.id.doctor_department);
		doctor_title=(TextView) findViewById(R.id.doctor_title);
		
		back=(ImageView) findViewById(R.id.back);
		save=(TextView) findViewById(R.id.save);
		save.setOnClickListener(saveOnclick);
		doctor_title.setOnClickListener(new doctorClick());
		
		aCache.getAsString("doctorBean");
		//编辑入口
		if(isCreate==2){
			// Edit mode needs the caller to have cached a doctor JSON under "doctorBean" first. A
			// stored level of 3 shows title[2], "副主任医师"; level 0 leaves the layout's default text.
			VisitDoctorBean doctorBean= gson.fromJson(aCache.getAsString("doctorBean"), new TypeToken<VisitDoctorBean>(){}.getType());
			doctor_name.setText(doctorBean.getDoctorName());
			doctor_department.setText(doctorBean.getDoctorDepartment());
			int doctorLevel=doctorBean.getDoctorLevel();
			if(doctorLevel!=0){
				doctor_title.setText(title[doctorLevel-1]);
			}
			idDoctors=doctorBean.getIdDoctors();
		}
	}
	//返回按钮
	public void back(View view){
		finish();
	}
	private View.OnClickListener saveOnclick =new View.OnClickListener(){
		

		@Override
		public void onClick(View v) {
			// Input is trimmed, so a name made only of spaces counts as empty and blocks saving.
			String doctorName=doctor_name.getText().toString().trim();
			String doctorDepartment=doctor_department.getText().toString().trim();
			// The shown title text is turned back into a level by matching it against the array.
			String doctorTile=doctor_title.getText().toString().trim();
			if(doctorName.equals("")||doctorName==null){
				UIUtil.toast(DoctorActivity.this, "请输入医生姓名", false);
			}else{
				//添加入口
				if(isCreate==3){
					VisitDoctorBean bean=new VisitDoctorBean();
					bean.setDoctorDepartment(doctorDepartment);
					bean.setDoctorName(doctorName);
					// The match gives index+1. Text matching none of the five titles, such as an
					// untouched placeholder, keeps level 0.
					int n=0;
					for(int i=0;i<title.length;i++){
						if(doctorTile.equals(title[i])){
							n=i+1;
						}
					}
					bean.setDoctorLevel(n);
					// Cache-only mode stores the bean locally and returns result code 2 without
					// any request.
					aCache.put("doctorBean", DataUtil.objectToJSON(bean));
					setResult(2);
					finish();
				}else{
					aCache.getAsString("doctorBean");
					int doctorLevel=0;
					for(int i=0;i<title.length;i++){
						if(doctorTile.equals(title[i])){
							doctorLevel=i+1;
						}
					}
					//isCreate=2  为编辑入口，进行修改操作
					//isCreate=1  为新建入口，进行添加操作
					if(isCreate==2){
						updateData(RequestUrl.updateDoctorUrl,doctorName,doctorDepartment,doctorLevel,idPatientCard,true);
					}else{
						updateData(RequestUrl.createDoctorUrl,doctorName,doctorDepartment,doctorLevel,idPatientCard,false);
					}
				}
			}
		}
	};
	/**
	 * 对数据的创建和修改,最后记录返回的JSON字符串，
	 * 视图界面的数据填充通过此JSON串
	 * @param url
	 * @param doctorName
	 * @param doctorDepartment
	 * @param doctorLevel
	 * @param idPatientCard
	 * @param isUpdate
	 */
	private void updateData(String url,String doctorName,String doctorDepartment, int doctorLevel,int idPatientCard,final boolean isUpdate){
		Map<String,Object> map=new HashMap<String,Object>();
		// Only one id is sent: idDoctors picks the record to update, and idPatientCard attaches a
		// new doctor to the card.
		if(isUpdate){
			map.put("idDoctors", idDoctors);
		}else{
			map.put("idPatientCard", idPatientCard);
		}
		map.put("doctorName", doctorName);
		map.put("doctorDepartment", doctorDepartment);
		// Level 0 leaves the key out of the payload, so no title is sent.
		if(doctorLevel!=0){
			map.put("doctorLevel", doctorLevel);
		}
		JSONObject params=new JSONObject(map);
		Responselistener responselistener=new Responselistener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(DoctorActivity.this, "网络异常请稍后重试", Toast.LENGTH_LONG).show(); 
			}

			@Override
			public void onResponse(Object response) {
				// The server's reply becomes the cached "doctorBean", so later readers of the
				// cache see the saved record.
				aCache.put("doctorBean", response.toString());
				UIUtil.toast(DoctorActivity.this, "添加成功", true);
				// The activity stays open for 3000 ms after the toast. Result code 3 is set first,
				// and creation overwrites it with 2, so callers get 2 after a create and 3 after
				// an update.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						setResult(3);
						if(isCreate==1){
							setResult(2);
						}
						finish();
					}
				}, 3000L);
			}
		};
		// When offline nothing is queued and the form stays open, so the user can retry.
		if(!Util.isNetworkAvailable(this)){
			UIUtil.toast(this, "当前无网络连接，请稍后重试。", false);
		}else{
			// Updates go out as PUT and creations as POST, both with the JSON body as a string.
			if(isUpdate){
				reQueue.add(new RequestUtil().JSONRequestPut(this, url, params.toString(), responselistener));
			}else{
				reQueue.add(new RequestUtil().JSONRequestPost(this, url, params.toString(), responselistener));
			}
		}
	}
	
	/**
	 * Opens a picker listing the five titles. Tapping one writes its text into doctor_title, which
	 * saving later maps back to a level.
	 */
	class doctorClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialog=new AlertDialog.Builder(DoctorActivity.this);
			View view=View.inflate(DoctorActivity.this, R.layout.dialog_checkbox_opt, null);
			final AlertDialog create = dialog.create();
			ListView list_dialog=(ListView) view.findViewById(R.id.list_dialog);
			list_dialog.setAdapter(new ArrayAdapter<String>(DoctorActivity.this,R.layout.listview_blue_text_item,title));
			list_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					doctor_title.setText(title[position]);
					create.dismiss();
				}
			});
			create.setView(view);
			create.show();
		}
		
	}
	protected void onResume() {
		super.onResume();
		// The push and analytics SDK hooks are called in matching onResume and onPause pairs.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
}
