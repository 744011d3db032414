/*
 * Settings screen reached from the personal page: it shows the installed version, opens the
 * function and password screens, logs the user out, and offers an app update. The update flow
 * starts in initView, which parses version info saved in preferences; onClick compares it with the
 * installed version and opens a dialog, whose OK callback builds a progress notification and
 * starts a DownloadTask. The task's callbacks post Bundles carrying a "flag" to the handler, which
 * redraws notification 1000. mNotification, mNotificationManager, downLoadLink and the times
 * counter are fields shared by the dialog callback, the download callbacks and the handler.
 */
package com.valdenia.family.activity.personinfo.my;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.user.LoginActivity;
import com.valdenia.family.bean.VersionInfo;
import com.valdenia.family.jpush.JpushUtil;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.DownloadTask;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.view.VersoinDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 我的界面的设置界面
 */
public class SetActivity extends BaseActivity implements OnClickListener {
	// 功能
	RelativeLayout rl_set_function;
	ImageView iv_set_function_next;
	// 密码修改
	RelativeLayout rl_set_pass;
	ImageView iv_set_password_next;
	// 版本更新
	RelativeLayout rl_set_update;
	TextView iv_set_update_next;
	// 版本号
	TextView tv_set_version;
	// 返回按钮
	ImageView im_set_back;
	// 退出按钮
	TextView tv_person_loginout;

	/**
	 * Preferences wrapper created in initView; it holds the saved version JSON, the ignored
	 * version and the logged-in user's fields.
	 */
	SharePreferenceUtil spUtil;

	private String versionInfo;
	/**
	 * Parsed once in initView; when null, the update row gets no listener and the update branch of
	 * onClick does nothing.
	 */
	private VersionInfo versionInfo1;
	Gson gson = new Gson();
	private Context mContext = this;
	/**
	 * Assigned only in clickOK, so every handler message must come after a download has started
	 * from the dialog.
	 */
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity; the
	 * download callbacks pass their data here, and here they turn it into notification updates.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Flag 0 marks the download start, 1 progress, 2 completion; any other value is
			// ignored.
			int flag = bundle.getInt("flag");
			int totalLength;
			RemoteViews contentView = mNotification.contentView;
			switch (flag) {
			case 0:
				totalLength = bundle.getInt("totalLength");
				Log.i(TAG, "handleMessage totalLength: " + totalLength);
				contentView.setTextViewText(R.id.noti_download_rate, "0%");
				contentView.setProgressBar(R.id.noti_download_progress,
						totalLength, 0, false);
				mNotificationManager.notify(1000,
						mNotification);
				break;
			case 1:
				totalLength = bundle.getInt("totalLength");
				int totalFinish = bundle.getInt("totalFinish");
				// Multiplying by 100L keeps the product in long, so 30,000,000 bytes times 100
				// does not overflow int. The division is integer division before conversion:
				// 512000 of 2048000 gives 25, shown as "25.0%".
				double rate = totalFinish * 100L / totalLength;
				Log.i(TAG, "handleMessage: rate" + rate + "totalFinish:"
						+ totalFinish);
				contentView.setTextViewText(R.id.noti_download_rate, rate + "%");
				contentView.setProgressBar(R.id.noti_download_progress,
						totalLength, totalFinish, false);
				mNotificationManager.notify(1000,
						mNotification);
				break;
			case 2:
				String filePath = bundle.getString("pakPath");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setDataAndType(Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(
						mContext, 0, intent, 0);
				// Dropping the custom progress layout lets setLatestEventInfo show the standard
				// title and text, with a tap that opens the downloaded package's VIEW intent.
				mNotification.contentView = null;
				mNotification.largeIcon = BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_launcher);
				mNotification.setLatestEventInfo(SetActivity.this, "下载完成",
						"点击安装", pendingIntent);
				mNotificationManager.notify(1000, mNotification);

				break;
			default:
				break;
			}
		}

	};
	/**
	 * Counts onDownloading calls so that only every 50th one reaches the handler; it is reset to 0
	 * after each post.
	 */
	private int times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		spUtil = new SharePreferenceUtil(this, "");
		iv_set_function_next = (ImageView) findViewById(R.id.iv_set_function_next);
		iv_set_password_next = (ImageView) findViewById(R.id.iv_set_password_next);
		iv_set_update_next = (TextView) findViewById(R.id.iv_set_update_next);
		rl_set_function = (RelativeLayout) findViewById(R.id.rl_set_function);
		rl_set_pass = (RelativeLayout) findViewById(R.id.rl_set_pass);
		rl_set_update = (RelativeLayout) findViewById(R.id.rl_set_update);
		tv_person_loginout = (TextView) findViewById(R.id.tv_person_loginout);
		tv_set_version = (TextView) findViewById(R.id.tv_set_version);

		tv_person_loginout.setOnClickListener(this);
		tv_set_version.setText("当前版本：" + Util.getAppVersionName(this));
		rl_set_pass.setOnClickListener(this);
		rl_set_function.setOnClickListener(this);

		iv_set_function_next.setOnClickListener(this);
		iv_set_password_next.setOnClickListener(this);
		iv_set_update_next.setOnClickListener(this);

		im_set_back = (ImageView) findViewById(R.id.im_set_back);
		im_set_back.setOnClickListener(this);

		ImageView tv_set_logo = (ImageView) findViewById(R.id.tv_set_logo);
		BitmapDrawable bmp = ImageUtil.getBitmap(this, R.drawable.ic_launcher);
		tv_set_logo.setBackgroundDrawable(bmp);
		// 读取保存的版本信息
		versionInfo = spUtil.getVersionInfo();
		// If nothing usable was saved, the result is null and the update feature stays off for
		// this screen.
		versionInfo1 = gson.fromJson(versionInfo, VersionInfo.class);
		// 对当前版本进行判断
		if (versionInfo1 != null) {
			// An exact string match with the installed version name only changes the label; the
			// row is still made clickable below.
			if (versionInfo1.getVersionNum().equals(
					Util.getAppVersionName(SetActivity.this))) {
				iv_set_update_next.setText("已经是最新版本");
			}
			rl_set_update.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by every branch; only the branch that matches the clicked view
		// gives it a target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 返回按钮
		case R.id.im_set_back:
			finish();
			break;
		// 退出登录
		case R.id.tv_person_loginout:
			// Logout blanks the stored user fields before opening LoginActivity; this screen
			// itself is not finished here.
			spUtil.setFamilyId("");
			spUtil.setUserId("");
			spUtil.setUserPhone("");
			spUtil.setHeadImgUrl("");
			spUtil.setUserName("");
			spUtil.setHeight("");
			// The push tag and alias are set from the id read back after it was blanked, so they
			// follow the cleared value.
			new JpushUtil(this).setTag(spUtil.getUserId());
			new JpushUtil(this).setAlias(spUtil.getUserId());
			spUtil.setIgnoreVersion("");
			intent.setClass(SetActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		}
		// 功能
		if (v.getId() == R.id.iv_set_function_next
				|| v.getId() == R.id.rl_set_function) {
			intent.setClass(this, FunctionActivity.class);
			startActivity(intent);
		}
		// 密码设置
		else if (v.getId() == R.id.iv_set_password_next
				|| v.getId() == R.id.rl_set_pass) {
			// 跳转到密码设置界面
			intent.setClass(this, EditPasswordActivity.class);
			startActivity(intent);
		}
		// 版本更新
		else if ((v.getId() == R.id.iv_set_update_next
				|| v.getId() == R.id.rl_set_update) && versionInfo1 != null) {
			// 对当前版本进行判断
			String current = versionInfo1.getVersionNum();
			String version = Util.getAppVersionName(this);
			// Any difference in the version strings, not only a newer remote one, counts as an
			// update.
			if (current.equals(version)) {
				UIUtil.toast(this, "当前已经是最新版本。", true);
			} else {
				// Stored in a field because the dialog's OK callback reads it later, when the
				// download starts.
				downLoadLink = versionInfo1.getDownloadLink();
				showVersionDialog(false);
			}
		}
	}

	String downLoadLink;

	/**
	 * 显示版本更新对话框
	 * 
	 * @param isMust
	 *            是否强制更新
	 */
	private void showVersionDialog(boolean isMust) {

		// Re-reads and re-parses the preferences instead of using the field, so the dialog shows
		// whatever is stored at the moment it opens.
		String versionInfo = spUtil.getVersionInfo();
		VersionInfo versionInfo1 = gson.fromJson(versionInfo, VersionInfo.class);
		VersoinDialog dialog = new VersoinDialog(SetActivity.this,
				versionInfo1, R.style.Theme_dialog, isMust,
				new VersoinDialog.DailogCallback() {
					// 更新按钮
					@Override
					public void clickOK() {
						// The manager and the notification must exist before the task starts,
						// since the handler dereferences both on its first message.
						mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						// 初始化通知
						int icon = R.drawable.ic_launcher;
						CharSequence tickerText = "开始下载";
						long when = System.currentTimeMillis();
						mNotification = new Notification(icon, tickerText, when);
						// An ongoing notification cannot be dismissed by the user while the
						// download runs.
						mNotification.flags = Notification.FLAG_ONGOING_EVENT;
						// 设置显示内容
						RemoteViews contentView = new RemoteViews(
								mContext.getPackageName(),
								R.layout.custom_progress_notification);
						contentView.setTextViewText(R.id.ntf_title,
								"必顾健康.apk");
						mNotification.contentView = contentView;
						mNotificationManager.notify(
								1000, mNotification);

						// The directory handed to DownloadTask; onSuccess later returns the full
						// package path that flag 2 uses.
						String pakPath = getDownLoadPath();
						// 开启下载apk的线程
						DownloadTask task = new DownloadTask(SetActivity.this,
								pakPath, downLoadLink,
								new DownloadTask.LoadCallback() {

									@Override
									public void onSuccess(String pakPath) {
										Message message = handler
												.obtainMessage();
										Bundle bundle2 = new Bundle();
										bundle2.putInt("flag", 2);
										bundle2.putString("pakPath", pakPath);
										message.setData(bundle2);
										handler.sendMessage(message);

									}

									@Override
									public void onFail() {
										// On failure, the progress notification is removed and no
										// message is sent to the handler.
										mNotificationManager.cancel(1000);
									}

									@Override
									public void onStart(int totalLength) {
										Message message = handler
												.obtainMessage();
										Bundle bundle = new Bundle();
										bundle.putInt("flag", 0);
										bundle.putInt("totalLength",
												totalLength);
										message.setData(bundle);
										handler.sendMessage(message);

									}

									@Override
									public void onDownloading(int totalLength,
											int totalFinish1) {

										// 每50次回调刷新一次进度
										times++;
										// Throttles the progress updates. If a download ends while
										// the counter is between 1 and 49, that count carries over
										// into the next download.
										if (times == 50) {
											Bundle bundle2 = new Bundle();
											bundle2.putInt("flag", 1);
											bundle2.putInt("totalFinish",
													totalFinish1);
											bundle2.putInt("totalLength",
													totalLength);
											Message message = handler
													.obtainMessage();
											message.setData(bundle2);
											handler.sendMessage(message);
											Log.i(TAG, "totalFinish:"
													+ totalFinish1
													+ "totalLength:"
													+ totalLength);

											times = 0;
										}

									}
								});
						task.start();
					}

					// 忽略
					@Override
					public void clickCancel() {
						// Ignoring stores the installed version name, not the offered one.
						spUtil.setIgnoreVersion(Util.getAppVersionName(SetActivity.this));
					}
				});
		dialog.show();
	}

	private final static String TAG = "SetActivity";

	/**
	 * Defaults to the app's internal files directory and switches to the app-specific external
	 * files directory only when external storage is mounted.
	 */
	public String getDownLoadPath() {
		String path = this.getFilesDir().getAbsolutePath();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = getExternalFilesDir(null).getAbsolutePath();

		}
		return path;
	}

	protected void onResume() {
		super.onResume();
		// Reports the screen's resume to the push and analytics libraries; onPause sends the
		// matching pause calls.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onDestroy() {
		// No cleanup happens here, so an active download and its notification continue after the
		// screen is destroyed.
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause( this );
    }

}
