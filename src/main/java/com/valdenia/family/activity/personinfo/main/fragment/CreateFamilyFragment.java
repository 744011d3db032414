/*
 * Overlay fragment that either creates a family or joins one by code, chosen by the isCreate
 * argument. onCreate reads the arguments, and onViewCreated binds and animates the views. The OK
 * click validates the text field, then calls MainAddPresenter on a new thread, passing a loading
 * dialog and this fragment as callback. The presenter reports through getFamilyFinish, which
 * either restarts MainActivity in guide mode or pops this fragment and refreshes the view pager
 * fragment; cancel follows the same guide-or-pop split.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.presenter.MainAddPresenter;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.TextViewPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateFamilyFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, MainAddPresenter.Family {

	RelativeLayout layout;
	TextView title, cancle, ok;
	EditText editText;
	/**
	 * Filled from getBoolean, which returns false for a missing key, so unboxing it never meets
	 * null.
	 */
	Boolean isCreate;
	MainAddPresenter presenter;
	View newDataView;
	String userId, userName;
	String headImageUrl = "";
	boolean isGuide;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments must be non-null, so the fragment has to be created with a Bundle; missing
		// strings come back null and missing flags false.
		isCreate = getArguments().getBoolean("isCreate");
		userId = getArguments().getString("userId");
		userName = getArguments().getString("userName");
		isGuide = getArguments().getBoolean("isGuide");
		headImageUrl = getArguments().getString("headImageUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		newDataView = inflater.inflate(R.layout.fragment_add_createfamily,
				container, false);
		newDataView.setOnTouchListener(this);
		return newDataView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// initView has to run first, since it looks up the layout that is animated here.
		UIUtil.showAnimation(layout);
	}

	private void initView() {
		layout = (RelativeLayout) getActivity().findViewById(R.id.rl_addnewdata);
		presenter = new MainAddPresenter(getActivity());

		ImageView iv = (ImageView) getActivity().findViewById(
				R.id.d_add_newdata_headicon);
		TextViewPlus tv = (TextViewPlus) getActivity().findViewById(
				R.id.d_add_newdata_errortext);
		cancle = (TextView) getActivity().findViewById(R.id.d_addfamily_canle);
		ok = (TextView) getActivity().findViewById(R.id.d_addfamily_ok);
		title = (TextView) getActivity().findViewById(R.id.d_addfamily_title);
		editText = (EditText) getActivity().findViewById(R.id.d_addfamily_edit);

		// The mode decides the image, prompt text and title; the same layout serves both create
		// and join.
		if (isCreate) {
			iv.setImageResource(R.drawable.attach_image);
			tv.setText(R.string.create_add_family_text);
			title.setText(R.string.create_family);
		} else {
			iv.setImageResource(R.drawable.join_toast);
			tv.setText(R.string.join_family_toast);
			title.setText(R.string.join_family);
		}

		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_addfamily_canle:
			// In guide mode a fresh MainActivity is started with isGuide set; otherwise this
			// fragment is popped and the add menu is shown again, which requires the host to be
			// MainActivity.
			if(isGuide){
				Intent i = new Intent(getActivity(), MainActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("isGuide", true);
				i.putExtras(b);
				getActivity().startActivity(i);
			}else{
			getFragmentManager().popBackStack();
			((MainActivity) getActivity()).showAdd(getActivity().findViewById(
					R.id.im_main_add));
			}
			break;
		case R.id.d_addfamily_ok:
			if (isCreate) {
				if (Util.isNotNull(editText.getText().toString().trim())) {
						// Builds a one-member list holding the current user; for example, userId
						// u1 with a null userName gives a single map with userId u1 and an empty
						// nickName.
						List<String> listUsers = new ArrayList<String>();
						listUsers.add(userId);
						List<String> listNickName = new ArrayList<String>();
						listNickName.add(userName == null ? "" : userName);
						final String familyName = editText.getText().toString().trim();
						final List<Map<String, Object>> lists=new ArrayList<Map<String,Object>>();
						for (int i = 0; i < listNickName.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("userId",listUsers.get(i));
							map.put("nickName",listNickName.get(i));
							lists.add(map);
						}
						// Without a network the click ends here, with no request and no dialog.
						if (Util.isNetworkAvailable(getActivity())) {
							final LoadingDialog dialog = new LoadingDialog(getActivity());
							dialog.show();
							// The presenter call runs on a new thread rather than the UI thread,
							// and the dialog shown just above is passed along with it.
							new Thread(){
								@Override
								public void run() {
									super.run();
									presenter.requestFamily(userId, new RequestUrl().familyUrl, familyName,
											lists, CreateFamilyFragment.this,headImageUrl,dialog);
								}
							}.start();
						}

					}
				
				 else {
					UIUtil.toast(getActivity(), "请输入您要创建的家庭名称", false);
				}
			} else {
				if (Util.isNotNull(editText.getText().toString().trim())) {
					// The trimmed text is sent as the family code together with the user's id and
					// name.
					final String familyCode = editText.getText().toString().trim();
						if (Util.isNetworkAvailable(getActivity())) {
							final LoadingDialog dialog = new LoadingDialog(getActivity());
							dialog.show();
							new Thread(){
								@Override
								public void run() {
									super.run();
									presenter.joinFamily(new RequestUrl().joinFamilyUrl,
											userId, userName, familyCode,CreateFamilyFragment.this,dialog);
								}
							}.start();
						}
				} else {
					UIUtil.toast(getActivity(), "请输入您的家庭码", false);
				}
			}
			break;
		}
	}

	@Override
	public void getFamilyFinish() {
		if (isCreate){
			UIUtil.toast(getActivity(), "创建家庭成功", true);
		}
		else {
			UIUtil.toast(getActivity(), "加入家庭成功", true);
		}
		if(isGuide){
			Intent i = new Intent(getActivity(),MainActivity.class);
			Bundle b = new Bundle();
			b.putBoolean("isGuide", true);
			i.putExtras(b);
			getActivity().startActivity(i);
		}else{
		getFragmentManager().popBackStack();
		updateViewPagerFragment();
		}
	}

	@Override
	public void ondeletefamily(boolean isSuccess) {
	}

	private void updateViewPagerFragment() {
		// findFragmentByTag returns null when no fragment carries the viewPagerFragment tag, and
		// that null is passed on to mainUPdate.
		MainActivity mainActivity = (MainActivity) getActivity();

		ViewPagerFragment viewpagerFragment = (ViewPagerFragment) mainActivity
				.getSupportFragmentManager().findFragmentByTag(
						"viewPagerFragment");
		mainActivity.mainUPdate(viewpagerFragment);

	}
}
