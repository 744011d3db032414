/*
 * Overlay panel that invites people to a family by QQ, WeChat or an in-app member-creation screen.
 * The family comes from the "familyId" argument read in onCreate; initView looks up its code and
 * name through FamilyContrlloer and shows the code. Meanwhile MyAsyncTask downloads the user's
 * head image into the cache directory. share() builds the invite link and summary, passing the
 * remote image URL to QQ but the cached file path to WeChat, so a WeChat share expects the
 * download to have finished.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.user.CreatememberThreeActivity;
import com.valdenia.family.bean.FamilyBean;
import com.valdenia.family.controller.FamilyContrlloer;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.ShareUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.RequestUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	ImageView imageViewQQ;
	ImageView imageViewWechat;
	ImageView imageViewMessage;
	TextView tv_cancle;
	/**
	 * Invite link prefix; share() appends the user id and family id read from preferences.
	 */
	public static String SHAREPREIX = "http://www.family-invite.example/discovery/invite/";
	SharePreferenceUtil sharePreferenceUtil;
	RelativeLayout layout;
	Activity mainActivity;
	/**
	 * Used only for the FamilyContrlloer lookup; the invite link takes its family id from
	 * preferences instead.
	 */
	String familyId;
	private TextView tv_familyCode;
	FamilyBean bean;
	FamilyContrlloer contrlloer;
	String familyName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle holding "familyId".
		familyId = getArguments().getString("familyId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newDataView = inflater.inflate(R.layout.fragment_share, container,
				false);
		// Consuming every touch on the root keeps taps from reaching the views beneath this
		// overlay.
		newDataView.setOnTouchListener(this);
		mainActivity = getActivity();
		sharePreferenceUtil = new SharePreferenceUtil(getActivity(), "");
		return newDataView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// Starts the head-image download on a background thread once the views are bound; share()
		// later looks for the same cache file.
		new MyAsyncTask().execute(sharePreferenceUtil.getHeadImgUrl());
	}

	public void initView() {
		layout = (RelativeLayout) getActivity().findViewById(
				R.id.fragmentShareRootLinearLayout);
		contrlloer = new FamilyContrlloer(getActivity());
		UIUtil.showAnimation(layout);
		imageViewQQ = (ImageView) getActivity().findViewById(
				R.id.fragment_share_qgq_im);
		imageViewWechat = (ImageView) getActivity().findViewById(
				R.id.fragment_share_wechat_im);
		imageViewMessage = (ImageView) getActivity().findViewById(
				R.id.fragment_share_message_im);
		tv_cancle = (TextView) getActivity().findViewById(
				R.id.fragment_share_cancle_tv);
		tv_familyCode = (TextView) getActivity().findViewById(
				R.id.fragment_share_familycode_tv);
		// When the lookup returns null the code text and familyName stay unset.
		bean = contrlloer.getFamilyCodeById(familyId);
		if (bean != null) {
			tv_familyCode.setText(bean.getFamilyCode());
			familyName = bean.getFamilyName();
		}
		imageViewMessage.setOnClickListener(this);
		imageViewQQ.setOnClickListener(this);
		imageViewWechat.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_share_qgq_im:
			share(1, tv_familyCode.getText().toString().trim());
			break;
		case R.id.fragment_share_wechat_im:
			share(2, tv_familyCode.getText().toString().trim());
			break;
		case R.id.fragment_share_message_im:
			Intent intent = new Intent(getActivity(),
					CreatememberThreeActivity.class);
			Bundle b = new Bundle();
			String familyName = bean.getFamilyName();
			// The name is URL-encoded as UTF-8 only when it contains Chinese characters; other
			// names pass through as they are, and an encoding failure also keeps the raw name.
			if (DataUtil.isContainsChinese(bean.getFamilyName())) {
				try {
					familyName = URLEncoder.encode(familyName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			b.putString("familyName", familyName);
			b.putString("familyCode", bean.getFamilyCode());
			b.putInt("isJoinByfamily", 1);
			intent.putExtras(b);
			getActivity().startActivity(intent);
			break;
		case R.id.fragment_share_cancle_tv:
			// After popping this fragment the host is cast to MainActivity to show the add view
			// again, so it must be hosted by MainActivity.
			getFragmentManager().popBackStack();
			((MainActivity)getActivity()).showAdd(getActivity().findViewById(R.id.im_main_add));
			break;
		}
	}

	/*
	 * 分享 1.QQ 2.微信
	 */
	private void share(int postion, String familyCode) {
		// For example, user id 12 and family id 7 give the prefix followed by "12/7".
		String shareUrl = SHAREPREIX + sharePreferenceUtil.getUserId() + "/"
				+ sharePreferenceUtil.getFamilyId();
		String summeryValue = "您的家人" + sharePreferenceUtil.getUserName()
				+ "邀请您加入家庭:" + familyName + "，家庭码:" + familyCode + "。";
		String headImgUrl = sharePreferenceUtil.getHeadImgUrl();
		// Built exactly as in MyAsyncTask so WeChat gets the downloaded file: a head URL ending in
		// "/a/b.jpg" maps to the cache directory plus "/b.jpg".
		String cachUrl = mainActivity.getCacheDir()
				+ "/"
				+ headImgUrl.substring(headImgUrl.lastIndexOf("/") + 1);
		// Any value other than 1 or 2 shares nothing.
		if (postion == 1) {
			ShareUtil qqPaPer = new ShareUtil(getActivity());
			qqPaPer.qqPaPer("家园助手", summeryValue, headImgUrl, shareUrl);
		} else if (postion == 2) {
			ShareUtil qqPaPer = new ShareUtil(getActivity());
			qqPaPer.weChatPaPer("家园助手", summeryValue, cachUrl, shareUrl,
					2);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	// 下载头像并保存到缓存目录，供微信分享使用
	class MyAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String headurl = params[0];
			InputStream inputstream = RequestUtil
					.getImgFromInternet(params[0]);
			// The file is named after the last URL path segment, matching the path share()
			// computes for WeChat.
			String cashUrl = mainActivity.getCacheDir()
					+ "/"
					+ headurl.substring(headurl.lastIndexOf("/") + 1);
			RequestUtil.saveFileInCache(inputstream, cashUrl);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}

}
