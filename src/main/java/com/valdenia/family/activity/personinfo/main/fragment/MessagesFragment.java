/*
 * Shows the signed-in user's appointment messages in a pull-to-refresh list, switching between a
 * login prompt, the list, an empty-data hint and a network-retry panel. initView first paints any
 * JSON list cached under "HomePageAcitivity_Message" plus the user id, then asks MessagePresenter
 * for fresh data. Every network reply (fetch, single delete, clear-all, appointment lookup) comes
 * back through onDataPulled, keyed by a tag string. The beans list is the shared state: preData
 * binds it to a new MessageAdapter, the click handlers index into it, and each successful change
 * is written back to the cache. Tapping a message loads its appointment through AppointPresenter
 * and opens AppointmentActivity.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.AppointmentActivity;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.adapter.MessageAdapter;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.MessageBean;
import com.valdenia.family.presenter.AppointPresenter;
import com.valdenia.family.presenter.MessagePresenter;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.CommonDialog;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.MessageDeleteDialog;

import java.util.ArrayList;

import simplecache.ACache;

/**
 * 消息列表的fragment
 * 
 */
public class MessagesFragment extends Fragment implements View.OnClickListener,
		UserLoginDialog.UserLoginDialogCallBack, AppointPresenter.AppointCallBack,
		MessagePresenter.CallBack {
	PullToRefreshListView lv_message;
	LinearLayout lv_reload;
	LinearLayout lv_remind;
	ImageView im_reload;
	LinearLayout lv_login;
	ImageView im_remind;
	TextView tv_login;

	/**
	 * Clear-all button; it is disabled and greyed in the no-user, empty-list and failed-fetch
	 * paths, and enabled when a fetch or delete leaves messages in the list.
	 */
	TextView tv_clear;
	// 消息管理者
	MessagePresenter messagePresenter;
	// 数据存放
	ArrayList<MessageBean> beans = new ArrayList<MessageBean>();
	// 使用json转换数据
	Gson gson = new Gson();
	// 使用适配器
	MessageAdapter messageAdapter;
	// 加载框
	LoadingDialog loadingDialog;
	// SP数据库
	SharePreferenceUtil spUtil;
	// 全局缓存
	ACache aCache;
	// 预约管理者
	private AppointPresenter presenter;
	// 删除消息的dialog
	Dialog deleteDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newDataView = inflater.inflate(R.layout.fragment_main_message,
				container, false);
		MessagesFragment t = (MessagesFragment) getChildFragmentManager()
				.findFragmentByTag("MessageFragment");
		if (t == null) {
			t = new MessagesFragment();
		}
		return newDataView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are found through the hosting activity rather than the view argument, so these ids
		// must be unique across the activity's whole layout.
		lv_message = (PullToRefreshListView) getActivity().findViewById(
				R.id.activity_main_message);
		lv_reload = (LinearLayout) getActivity()
				.findViewById(R.id.no_network_relativeLayout);
		lv_remind = (LinearLayout) getActivity().findViewById(
				R.id.activity_homepage_no_data);
		im_reload = (ImageView) getActivity().findViewById(
				R.id.reload_imageview);
		lv_login = (LinearLayout) getActivity().findViewById(
				R.id.no_user_login_relativeLayout);
		im_remind = (ImageView) getActivity().findViewById(R.id.no_data_image);
		tv_login = (TextView) getActivity().findViewById(R.id.user_login);
		tv_clear = (TextView) getActivity().findViewById(R.id.tv_clear_all);
		tv_clear.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		BitmapDrawable bitmap = ImageUtil.getBitmap(getActivity(),
				R.drawable.reload);
		im_reload.setImageDrawable(bitmap);
		BitmapDrawable bitmapnodata = ImageUtil.getBitmap(getActivity(),
				R.drawable.nodata);
		im_remind.setImageDrawable(bitmapnodata);
		im_reload.setOnClickListener(this);
		// Must come after the lookups above, because initView toggles the visibility of these
		// views.
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		presenter = new AppointPresenter(getActivity());
		messagePresenter = new MessagePresenter(getActivity());
		// This instance supplies the user id used in every request URL and cache key in this
		// class.
		spUtil = new SharePreferenceUtil(getActivity(), "");
		aCache = ACache.get(getActivity());
		loadingDialog = new LoadingDialog(getActivity());
		// With no user id only the login panel is shown, clear-all is disabled and no request is
		// sent.
		if (Util.isNull(spUtil.getUserId())) {
			lv_login.setVisibility(View.VISIBLE);
			lv_message.setVisibility(View.GONE);
			lv_remind.setVisibility(View.GONE);
			lv_reload.setVisibility(View.GONE);
			tv_clear.setEnabled(false);
			tv_clear.setTextColor(getActivity().getResources().getColor(
					R.color.messagesnoclick));
		} else {
			lv_login.setVisibility(View.GONE);
			// 本地缓存中有数据就先显示缓存，再在线更新数据
			if (Util.isNotNull(aCache.getAsString("HomePageAcitivity_Message"
					+ spUtil.getUserId()))) {
				beans = gson
						.fromJson(
								aCache.getAsString("HomePageAcitivity_Message"
										+ spUtil.getUserId()),
								new TypeToken<ArrayList<MessageBean>>() {
								}.getType());
				// An empty cached array leaves the list unbound; the network reply then decides
				// what is shown.
				if (beans.size() != 0) {
					preData();
				}
			}
			messagePresenter.getMessage(
					RequestUrl.getMessageUrl + spUtil.getUserId(), this);
		}
	}

	/**
	 * 更新数据
	 */
	public void updateData() {
		// Re-reads preferences into a new instance so a login or logout since initView is seen; it
		// does not rebuild the presenters or read the cache, so initView must have run first.
		spUtil = new SharePreferenceUtil(getActivity(), "");
		if (Util.isNull(spUtil.getUserId())) {
			tv_clear.setEnabled(false);
			tv_clear.setTextColor(getActivity().getResources().getColor(
					R.color.messagesnoclick));
			lv_login.setVisibility(View.VISIBLE);
			lv_message.setVisibility(View.GONE);
			lv_remind.setVisibility(View.GONE);
			lv_reload.setVisibility(View.GONE);
		} else {
			tv_clear.setEnabled(true);
			lv_login.setVisibility(View.GONE);
			lv_message.setVisibility(View.VISIBLE);
			messagePresenter.getMessage(
					RequestUrl.getMessageUrl + spUtil.getUserId(), this);
		}
	}

	/**
	 * 获取删除消息的监听器
	 * 
	 * @param dialog
	 *            删除消息的窗口
	 * @param position
	 *            删除消息的下标
	 */
	public android.view.View.OnClickListener getDeleteLisenter(Dialog dialog,
			final int position) {
		// Kept so onDataPulled can dismiss it once the delete reply arrives; position is already
		// shifted by preData and indexes beans directly.
		deleteDialog = dialog;
		android.view.View.OnClickListener deleteLisenter = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.show();
				// beans is read at click time, not when the listener was built, so position must
				// still be valid for the current list.
				MessageBean messageBean = beans.get(position);
				String url = RequestUrl.deleteMessageUrl
						+ spUtil.getUserId()
						+ "/"
						+ messageBean.getIdAppointment();
				// The position travels with the request and comes back as the result, which tells
				// onDataPulled which entry to remove.
				messagePresenter.deleteMessage(url, position,
						MessagesFragment.this);

			}
		};
		return deleteLisenter;

	}

	/**
	 * 数据回调调用
	 */
	@Override
	public void onDataPulled(String tag, boolean isSuccess, Object result) {
		// Dismissed for every reply, including the initial fetch from initView, which never showed
		// it.
		loadingDialog.dismiss();
		// 获取消息
		if (tag.equals("getMessage")) {
			if (isSuccess) {
				lv_reload.setVisibility(View.GONE);

				if (Util.isNotNull(result)) {
					// The raw reply string is also cached unchanged below, so the next initView
					// parses exactly what the server returned.
					beans = gson.fromJson(result.toString(),
							new TypeToken<ArrayList<MessageBean>>() {
							}.getType());
					if (beans.size() == 0) {
						tv_clear.setEnabled(false);
						tv_clear.setTextColor(getActivity().getResources().getColor(
								R.color.messagesnoclick));
						lv_message.setVisibility(View.GONE);
						lv_remind.setVisibility(View.VISIBLE);
					} else {
						tv_clear.setEnabled(true);
						tv_clear.setTextColor(Color.BLACK);
						lv_message.setVisibility(View.VISIBLE);
						lv_remind.setVisibility(View.GONE);
						preData();
					}
					aCache.put(
							"HomePageAcitivity_Message" + spUtil.getUserId(),
							result.toString());
				} else {
					tv_clear.setEnabled(false);
					tv_clear.setTextColor(getActivity().getResources().getColor(
							R.color.messagesnoclick));
					lv_message.setVisibility(View.GONE);
					lv_remind.setVisibility(View.VISIBLE);
				}

			} else {
				// Fetch failed: the cached list is shown if there is one; only with no cache does
				// the retry panel appear, and its image sends getMessage again.
				tv_clear.setEnabled(false);
				tv_clear.setTextColor(getActivity().getResources().getColor(
						R.color.messagesnoclick));
				if (Util.isNotNull(aCache.getAsString("HomePageAcitivity_Message"
						+ spUtil.getUserId()))) {
					beans = gson
							.fromJson(
									aCache.getAsString("HomePageAcitivity_Message"
											+ spUtil.getUserId()),
									new TypeToken<ArrayList<MessageBean>>() {
									}.getType());
					if (beans.size() != 0) {
						preData();
					}
				} else {
					lv_message.setVisibility(View.GONE);
					lv_remind.setVisibility(View.GONE);
					lv_reload.setVisibility(View.VISIBLE);
				}

			}
			// 删除成功后需要调用的方法
		} else if (tag.equals("deleteMessage")) {
			deleteDialog.dismiss();
			if (isSuccess) {
				// result is the Integer position passed to deleteMessage; casting it to int picks
				// remove-by-index rather than remove(Object), so result 2 removes the third
				// message.
				beans.remove((int) ((Integer) result));
				// Stays empty when the last message goes, so the cache entry is overwritten
				// instead of keeping deleted messages.
				String value = "";
				if (beans.size() != 0) {
					tv_clear.setEnabled(true);
					tv_clear.setTextColor(getActivity().getResources().getColor(
							R.color.messagesclick));
					// The remaining list is re-serialised for the cache and pushed into the
					// existing adapter rather than rebuilt through preData.
					value = DataUtil.objectToJSON(beans);
					messageAdapter.update(beans);
					lv_message.invalidate();
				} else {
					tv_clear.setEnabled(false);
					tv_clear.setTextColor(getActivity().getResources().getColor(
							R.color.messagesnoclick));
					lv_message.setVisibility(View.GONE);
					lv_remind.setVisibility(View.VISIBLE);
				}
				aCache.put("HomePageAcitivity_Message" + spUtil.getUserId(),
						value);
			} else {
				UIUtil.toast(getActivity(), "删除消息失败", false);
			}
		} else if (tag.equals("clearAllMessage")) {
			if (isSuccess) {
				tv_clear.setEnabled(false);
				tv_clear.setTextColor(getActivity().getResources().getColor(
						R.color.messagesnoclick));
				// Both the in-memory list and the cache entry are emptied so a later initView does
				// not show the cleared messages.
				beans.clear();
				lv_message.setVisibility(View.GONE);
				lv_remind.setVisibility(View.VISIBLE);
				aCache.put("HomePageAcitivity_Message"
						+ spUtil.getUserId(), "");
			} else {
				UIUtil.toast(getActivity(), "清空消息失败", false);
			}
		} else if (tag.equals("getAppointRequest")) {
			// 获取预约具体信息
			if (isSuccess) {
				// Here the result is already an AppointmentBean, unlike the getMessage branch,
				// which receives JSON text.
				AppointmentBean bean = (AppointmentBean) result;
				// Status 6 only shows a toast; any other status opens AppointmentActivity.
				if (bean.getAppointmentStatus() == 6) {
					UIUtil.toast(getActivity(), "预约信息已被\u522a除", false);
				} else {
					Intent intent = new Intent(getActivity(),
							AppointmentActivity.class);
					intent.putExtra("idAppointment", bean.getIdAppointment());
					// The whole appointment travels through the ACache key "Appointment" while
					// only the ids go as extras; the user id is parsed to int, so it must be
					// numeric text.
					aCache.put("Appointment", DataUtil.objectToJSON(bean));
					intent.putExtra("userId",
							Integer.parseInt(spUtil.getUserId()));
					startActivity(intent);
				}

			} else {
				UIUtil.toast(getActivity(), "预约信息不存在", false);
			}
		}
	}

	@Override
	public void onUpdateAppiontStatus(int status) {
	}

	/**
	 * 处理数据填充布局
	 */
	private void preData() {
		// A new adapter is built on every call, and both listeners are attached again to the
		// freshly bound list.
		messageAdapter = new MessageAdapter(getActivity(), beans);
		lv_message.setAdapter(messageAdapter);
		// 获取消息点击事件
		lv_message
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions count the pull-to-refresh header row, so one is subtracted:
						// position 1 maps to beans index 0.
						MessageBean messageBean = beans.get(position - 1);
						loadingDialog.show();
						presenter.getAppoint(MessagesFragment.this,
								RequestUrl.getAppointUrl,
								messageBean.getIdAppointment());
					}
				});
		// 长按删除消息
		lv_message.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// This local dialog shadows the field; the field is filled through
						// getDeleteLisenter with this dialog's inner Dialog.
						MessageDeleteDialog deleteDialog = new MessageDeleteDialog(
								getActivity());
						deleteDialog
								.builder()
								.setOnDelterClickListener(
										getDeleteLisenter(
												deleteDialog.getDialog(),
												position - 1)).show();
						// Returning true consumes the long press, so no item click fires after it.
						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_login:
			// The login dialog is offered only while no user id is stored.
			if (Util.isNull(spUtil.getUserId())) {
				UserLoginDialog userLoginDialog = new UserLoginDialog(
						getActivity(), this, 3);
				userLoginDialog.setToActivity(null);
				userLoginDialog.show();
			}
			break;
		case R.id.tv_clear_all:
			// Clearing needs confirmation: only the right button dismisses the dialog and sends
			// clearAllMessage.
			if (Util.isNotNull(spUtil.getUserId())) {
				final CommonDialog dialog = new CommonDialog(getActivity(), "",
						"您要清空所有消息吗？", "取消", "确定");
				dialog.setRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						loadingDialog.show();
						messagePresenter.clearAllMessage(
								RequestUrl.clearAllMessageUrl
										+ spUtil.getUserId(), MessagesFragment.this);
					}
				});
				dialog.setLeftClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				tv_clear.setEnabled(false);
				tv_clear.setTextColor(getActivity().getResources().getColor(
						R.color.messagesnoclick));
			}
			break;
		case R.id.reload_imageview:
			// Retry reuses the normal fetch; its success branch in onDataPulled hides the retry
			// panel again.
			loadingDialog.show();
			messagePresenter.getMessage(
					RequestUrl.getMessageUrl + spUtil.getUserId(), this);
			break;
		}

	}

	@Override
	public void dialogDismissLisenter(int fromWaht) {
		// Reruns initView after the login dialog opened here closes, so a new login reloads
		// presenters, the cache and the messages, and with no login the prompt is shown again.
		if (fromWaht == 3) {
			initView();
		}
	}
}
