/*
 * Lets the user search drugs or hospitals by keyword and hands the tapped match back to the
 * calling screen. The search button checks the keyword and calls search, which builds a GET URL,
 * shows the loading dialog and queues the request. The response handler rebuilds results and names
 * in one loop and refreshes the list, so a row position points to the same entry in both lists.
 * The item click listener reads that entry, fills the result intent and finishes.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索药品名（from=1，返回 5，extra "medicalName"）或医院（from=2，返回 1，extras "hopspitalName"、
 * "hospitalAddress"、"lat"、"lng"）。关键字作为 keyword 参数发给搜索接口。
 */
public class SearchMedicalActivity extends BaseActivity implements View.OnClickListener {
	private EditText ed_keyword;
	private ListView lv_result;
	private LoadingDialog loadingDialog;
	/**
	 * 1 searches drugs and any other value searches hospitals; a missing extra falls back to 1.
	 */
	private int from;
	/**
	 * Raw JSON entries, kept index for index with names so a tapped row maps back to its entry.
	 */
	private List<JSONObject> results = new ArrayList<JSONObject>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_medical);
		from = getIntent().getIntExtra("from", 1);
		loadingDialog = new LoadingDialog(this);
		ed_keyword = (EditText) findViewById(R.id.ed_search_keyword);
		ed_keyword.setHint(from == 1 ? "请输入药品名称" : "请输入医院名称");
		lv_result = (ListView) findViewById(R.id.lv_search_result);
		// The adapter wraps the names list itself, so refilling that list and calling
		// notifyDataSetChanged redraws the rows.
		adapter = new ArrayAdapter<String>(this, R.layout.textview_layout, names);
		lv_result.setAdapter(adapter);
		findViewById(R.id.iv_search_back).setOnClickListener(this);
		findViewById(R.id.tv_search_go).setOnClickListener(this);
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because results and names were filled in the same loop for the list now
				// shown.
				JSONObject item = results.get(position);
				Intent intent = new Intent();
				if (from == 1) {
					intent.putExtra("medicalName", item.optString("medicalName"));
					setResult(5, intent);
				} else {
					intent.putExtra("hopspitalName", item.optString("hospitalName"));
					intent.putExtra("hospitalAddress", item.optString("hospitalAddress"));
					intent.putExtra("lat", item.optString("hospitalLat"));
					intent.putExtra("lng", item.optString("hospitalLng"));
					setResult(1, intent);
				}
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_back:
			finish();
			break;
		case R.id.tv_search_go:
			// Trimmed so surrounding spaces are neither checked nor sent; a blank field shows a
			// hint toast instead of a request.
			String keyword = ed_keyword.getText().toString().trim();
			if (Util.isNull(keyword)) {
				UIUtil.toast(this, from == 1 ? "请输入药品名称" : "请输入医院名称", false);
			} else {
				search(keyword);
			}
			break;
		default:
			break;
		}
	}

	private void search(String keyword) {
		String url = from == 1 ? RequestUrl.searchDrugName : RequestUrl.searchHospitalName;
		try {
			// Encoding keeps spaces and Chinese characters valid in the query, e.g. "a b" becomes
			// keyword=a+b. Java always supports UTF-8, so the catch is not reached in practice.
			url = url + "?keyword=" + URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadingDialog.show();
		ResponseHandler responseHandler = new ResponseHandler() {
			@Override
			public void handler(Object respBean) {
				loadingDialog.dismiss();
				// The request is a JSON array GET, so the response is taken as a JSONArray.
				JSONArray array = (JSONArray) respBean;
				// Both lists are cleared together, so a new search replaces the old rows and the
				// lists stay aligned.
				results.clear();
				names.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					results.add(item);
					// Hospital rows show the name and the address on two lines.
					names.add(from == 1 ? item.optString("medicalName")
							: item.optString("hospitalName") + "\n" + item.optString("hospitalAddress"));
				}
				adapter.notifyDataSetChanged();
				if (names.size() == 0) {
					UIUtil.toast(SearchMedicalActivity.this, "没有找到相关结果", false);
				}
			}
		};
		ErrorHandler errorHandler = new ErrorHandler() {
			@Override
			public void handler(VolleyError error) {
				loadingDialog.dismiss();
				UIUtil.toast(SearchMedicalActivity.this, "网络异常，请稍后重试", false);
			}
		};
		VolleyUtil.initialize(this).add(RequestUtil.JSONArrayRequestGET(url, this, responseHandler, errorHandler));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the activity goes away while a request is still pending.
		loadingDialog.dismiss();
	}
}
