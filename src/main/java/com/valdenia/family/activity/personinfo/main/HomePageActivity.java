package com.valdenia.family.activity.personinfo.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.fragment.HomeFragment;
import com.valdenia.family.activity.personinfo.main.fragment.MeFragment;
import com.valdenia.family.activity.personinfo.main.fragment.MessagesFragment;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.bean.VersionInfo;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.HomePresenter;
import com.valdenia.family.service.CommEventBus;
import com.valdenia.family.util.DeviceInfoHelper;
import com.valdenia.family.util.DownloadTask;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.view.VersoinDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;

public class HomePageActivity extends FragmentActivity implements View.OnClickListener,
		UserLoginDialog.UserLoginDialogCallBack, HomePresenter.HomeActivityCallBack {
	public HomeFragment homeFragment;
	public MeFragment meFragment;
	public MessagesFragment messagesFragment;
	private Fragment current;
	private ImageView home_iv, news_iv, me_iv;
	private TextView home_tv, news_tv, me_tv, dynamic_news;
	SharePreferenceUtil spUtil;
	private Gson gson;
	private HomePresenter homePresenter;
	private int unreadNumber;
	public String downLoadLink;
	// 下载通知
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Context mContext = this;

	// 更新
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			int flag = data.getInt("flag");
			RemoteViews contentView = mNotification.contentView;
			switch (flag) {
			case 0:
				int totalLength = data.getInt("totalLength");
				contentView.setTextViewText(R.id.rate, "0%");
				contentView.setProgressBar(R.id.progress, totalLength, 0, false);
				break;
			case 1:
				totalLength = data.getInt("totalLength");
				int totalFinish = data.getInt("totalFinish");
				double rate = totalFinish * 100L / totalLength;
				contentView.setTextViewText(R.id.rate, rate + "%");
				contentView.setProgressBar(R.id.progress, totalLength, totalFinish, false);
				break;
			case 2:
				String pakPath = data.getString("pakPath");

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(Uri.fromFile(new File(pakPath)), "application/vnd.android.package-archive");

				PendingIntent contentItent = PendingIntent.getActivity(mContext, 0, intent, 0);

				mNotification.contentView = null;
				mNotification.largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_new);
				mNotification.setLatestEventInfo(HomePageActivity.this, "下载完成", "点击安装", contentItent);

				break;

			}

			mNotificationManager.notify(1000, mNotification);
		};

	};
	private int times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		DeviceInfoHelper.initDeviceInfo(this);
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		EventBus.getDefault().register(this);
		gson = new Gson();
		initView();
		initData();

		checkVersion();

	}

	private void checkVersion() {
		String jsonString = spUtil.getVersionInfo();
		VersionInfo versionInfo = gson.fromJson(jsonString, VersionInfo.class);
		String curVersion = getVersion();
		if (Util.isNotNull(versionInfo)) {
			String ignoreVersion = spUtil.getIgnoreVersion();
			downLoadLink = versionInfo.getDownloadLink();
			String lowerversion = versionInfo.getLowerVersion();
			if (Util.compareVersion(curVersion, lowerversion) < 0) {
				showVersionDialog(versionInfo, true);
			} else if (!versionInfo.getVersionNum().equals(curVersion) && !ignoreVersion.equals(getVersion())) {
				showVersionDialog(versionInfo, false);
			}
		}
	}

	private void showVersionDialog(VersionInfo versionInfo, final boolean isMust) {
		VersoinDialog versoinDialog = new VersoinDialog(this, versionInfo, R.style.Dialog, isMust,
				new VersoinDialog.DailogCallback() {

					@Override
					public void clickOK() {

						mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

						int icon = R.drawable.icon_new;
						CharSequence tickerText = "开始下载";
						long when = System.currentTimeMillis();
						mNotification = new Notification(icon, tickerText, when);
						mNotification.flags = Notification.FLAG_ONGOING_EVENT;

						RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_item);
						contentView.setTextViewText(R.id.fileName, "家庭助手.apk");
						mNotification.contentView = contentView;

						mNotificationManager.notify(1000, mNotification);

						final String path = getDownLoadPath();
						DownloadTask task = new DownloadTask(HomePageActivity.this, path, downLoadLink,
								new DownloadTask.LoadCallback() {

									@Override
									public void onSuccess(String pakPath) {
										Message msg = handler.obtainMessage();
										Bundle b = new Bundle();
										b.putInt("flag", 2);
										b.putString("pakPath", pakPath);
										msg.setData(b);
										handler.sendMessage(msg);

									}

									@Override
									public void onFail() {
										mNotificationManager.cancel(1000);
									}

									@Override
									public void onStart(int totalLength) {
										Message msg = handler.obtainMessage();
										Bundle b = new Bundle();
										b.putInt("flag", 0);
										b.putInt("totalLength", totalLength);
										msg.setData(b);
										handler.sendMessage(msg);

									}

									@Override
									public void onDownloading(int totalLength, int totalFinish) {
										times++;
										if (times == 50) {
											Bundle b = new Bundle();
											b.putInt("flag", 1);
											b.putInt("totalFinish", totalFinish);
											b.putInt("totalLength", totalLength);
											Message msg = handler.obtainMessage();
											msg.setData(b);
											handler.sendMessage(msg);
											times = 0;
										}

									}
								});
						task.start();

					}

					@Override
					public void clickCancel() {
						spUtil.setIgnoreVersion(getVersion());
					}
				});

		versoinDialog.show();
	}

	public String getDownLoadPath() {
		String path = getFilesDir().getAbsolutePath();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = getExternalFilesDir(null).getAbsolutePath();
		}
		return path;
	}

	private long exitTimeMillis = System.currentTimeMillis();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			homeFragment.continueRuning();
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTimeMillis = System.currentTimeMillis();
			if (currentTimeMillis - exitTimeMillis > 1500) {
				exitTimeMillis = System.currentTimeMillis();
				UIUtil.toast(this, "再按一退出家庭助手", 500);
				return false;
			} else {
				SysApplication.getInstance().exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private String getVersion() {
		String version = "";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void initData() {
		homePresenter = new HomePresenter(this);
		homeFragment = new HomeFragment();
		current = homeFragment;
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.fl_content, homeFragment).commit();
	}

	private void initView() {
		dynamic_news = (TextView) findViewById(R.id.tv_dynamic_news);
		LinearLayout ll_home = (LinearLayout) findViewById(R.id.home);
		ll_home.setOnClickListener(this);
		RelativeLayout ll_news = (RelativeLayout) findViewById(R.id.news);
		ll_news.setOnClickListener(this);
		LinearLayout ll_me = (LinearLayout) findViewById(R.id.me);
		ll_me.setOnClickListener(this);

		home_iv = (ImageView) findViewById(R.id.home_image);
		news_iv = (ImageView) findViewById(R.id.news_image);
		me_iv = (ImageView) findViewById(R.id.me_image);

		home_tv = (TextView) findViewById(R.id.home_text);
		news_tv = (TextView) findViewById(R.id.news_text);
		me_tv = (TextView) findViewById(R.id.me_text);
		spUtil = new SharePreferenceUtil(this, "");
	}

	// 监听个人信息修改
	public void onEventMainThread(CommEventBus usereventBus) {
		headInfoUpdate(usereventBus);
	}

	// 监听个人信息修改
	public void onEvent(CommEventBus usereventBus) {
		headInfoUpdate(usereventBus);
	}

	private void headInfoUpdate(CommEventBus usereventBus) {
		if (TextUtils.isEmpty(spUtil.getUserId())) {
			dynamic_news.setVisibility(View.INVISIBLE);
		}
		if (meFragment != null) {
			meFragment.initView();
		}
	}

	private void clearAllStatus() {
		home_iv.setImageResource(R.drawable.icon_home);
		home_tv.setTextColor(getResources().getColor(R.color.dark_cyan_text));
		news_iv.setImageResource(R.drawable.icon_time);
		news_tv.setTextColor(getResources().getColor(R.color.dark_cyan_text));
		me_iv.setImageResource(R.drawable.icon_me);
		me_tv.setTextColor(getResources().getColor(R.color.dark_cyan_text));
	}

	public void switchContent(Fragment from, Fragment to, String tag) {
		if (current != to) {
			current = to;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.fl_content, to, tag).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
			}
			fm.executePendingTransactions();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			clearAllStatus();
			home_iv.setImageResource(R.drawable.icon_home_select);
			home_tv.setTextColor(getResources().getColor(R.color.yellow_text));
			switchContent(current, homeFragment, "HomeFragment");
			current = homeFragment;
			break;
		case R.id.news:
			clearAllStatus();
			news_iv.setImageResource(R.drawable.icon_time_select);
			news_tv.setTextColor(getResources().getColor(R.color.yellow_text));
			if (messagesFragment == null) {
				messagesFragment = new MessagesFragment();
			}
			switchContent(current, messagesFragment, "MessageFragment");
			if (unreadNumber != 0 && TextUtils.isEmpty(spUtil.getUserId()) == false) {
				homePresenter.clearAllNews(this, spUtil.getUserId());
			}
			messagesFragment.updateData();
			current = messagesFragment;
			break;
		case R.id.me:
			clearAllStatus();
			me_iv.setImageResource(R.drawable.icon_me_select);
			me_tv.setTextColor(getResources().getColor(R.color.yellow_text));
			if (meFragment == null) {
				meFragment = new MeFragment();
			}
			switchContent(current, meFragment, "MeFragment");
			meFragment.initView();
			current = meFragment;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		if (!homeFragment.isLoop) {
			homeFragment.continueRuning();
		}
		if (TextUtils.isEmpty(spUtil.getUserId()) == false) {
			homePresenter.getunReadnews(this, spUtil.getUserId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		homeFragment.isLoop = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dialogDismissLisenter(int fromWaht) {

	}

	@Override
	public void getunReadnews(int unreadNumber) {
		this.unreadNumber = unreadNumber;
		if (unreadNumber != 0) {
			dynamic_news.setVisibility(View.VISIBLE);
			dynamic_news.setText(unreadNumber + "");
			if (unreadNumber >= 100) {
				ViewGroup.LayoutParams para = dynamic_news.getLayoutParams();
				para.height = (int) (DeviceInfoHelper.screenDensity * 20);
				para.width = (int) (DeviceInfoHelper.screenDensity * 20);
				dynamic_news.setLayoutParams(para);
				dynamic_news.setText("99+");
			}
		} else {
			dynamic_news.setVisibility(View.GONE);
		}
	}

	@Override
	public void clearAllnews() {
		dynamic_news.setVisibility(View.INVISIBLE);
	}
}
