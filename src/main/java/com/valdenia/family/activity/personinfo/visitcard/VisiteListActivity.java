/*
 * Lists the user's visit cards and lets the user pick one to link to an appointment, or create a
 * new one. The list is requested in initData with userId appended to the URL and arrives in
 * ondataPulled. Tapping a row calls relateAppiont; the reply in dataPullFinish caches the
 * appointment and finishes with result 2. Adding opens VisitManageActivity with isFromvisitelist,
 * which links the new card itself and returns 2, and onActivityResult passes that result up.
 */
package com.valdenia.family.activity.personinfo.visitcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.adapter.VisitListviewAdapter;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.VisitMangeBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.VisitMangePresenter;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.RequestUrl;

import java.util.ArrayList;
import java.util.List;

import simplecache.ACache;

public class VisiteListActivity extends BaseActivity implements View.OnClickListener,VisitMangePresenter.CallBack,VisitMangePresenter.CardCallBack {

	private ImageView im_back;
	private ImageView im_add;
	private ListView listView;
	private VisitListviewAdapter adapter;
	private List<VisitMangeBean> list = new ArrayList<VisitMangeBean>();
	VisitMangePresenter visitMangePresenter;
	private ACache mCache;
	private Gson gson;
	private int idAppointment;
	private int userId;
    LinearLayout no_data;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitlist);
		SysApplication.getInstance().addActivity(this);
		visitMangePresenter = new VisitMangePresenter(this);
		// initView runs before initData so the adapter and the empty view exist before the list
		// request is sent.
		initView();
		initData();
	}



	private void initData() {
		mCache= ACache.get(VisiteListActivity.this);
		gson = new Gson();
		// Both extras default to 0 when absent; userId becomes the suffix of the list URL.
		idAppointment = getIntent().getIntExtra("idAppointment", 0);
		userId  = getIntent().getIntExtra("userId", 0);
		String url = RequestUrl.treateCardListUrl+userId;
		visitMangePresenter.getAllTreateCard(this, url);
	}



	private void initView() {
		im_back = (ImageView) findViewById(R.id.iv_visitlist_back);
		im_add = (ImageView) findViewById(R.id.iv_visitlist_add);
        no_data = (LinearLayout) findViewById(R.id.no_data);
		im_add.setOnClickListener(this);
		im_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_visitlist);
		adapter = new VisitListviewAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list field, which ondataPulled replaces with the
				// received list.
				VisitMangeBean visitMangeBean = list.get(position);
				visitMangePresenter.relateAppiont(VisiteListActivity.this, RequestUrl.saveTreateCardUrl, visitMangeBean.getIdPatientCard(), idAppointment);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_visitlist_back:
			finish();
			break;

		case R.id.iv_visitlist_add:
			Intent intent = new Intent(this,VisitManageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCreate", true);
			bundle.putInt("userId", userId);
			bundle.putBoolean("isFromvisitelist", true);
			bundle.putInt("idAppointment", idAppointment);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 2 (card linked) closes this screen and passes the result up; any other
		// result leaves the list open.
		if(resultCode==2){
			setResult(2);
			finish();
		}
	}

	@Override
	public void ondataPulled(boolean isSuccess, List<VisitMangeBean> list1) {
		if(isSuccess){
            // A null or empty reply shows the no_data view and hides the list; the adapter is
            // still updated with the reply.
            list=list1;
            if(list==null||list.size()==0){
                no_data.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
			adapter.update(list1);
		}else {
			UIUtil.toast(this, "网络异常，请稍后重试", true);
		}
	}

	@Override
	public void onDataPulled(String tag, boolean isSuccess, Object result) {
			
	}


	@Override
	public void dataPullFinish(boolean isSuccess, AppointmentBean appointmentBean) {
		// The appointment is cached and the screen finished only when isSuccess is true, as in
		// VisitManageActivity.
		if(!isSuccess){
			UIUtil.toast(this, "网络异常，请稍后重试", true);
			return;
		}
		// gson is created in initData, which onCreate always runs before any reply can arrive.
		mCache.put("Appointment", gson.toJson(appointmentBean).toString());
		setResult(2);
		finish();
	}
}
