/*
 * Drives the "me" tab: it shows the stored user's avatar and name, wires the profile, share,
 * rating, feedback, cache-clearing, logout and update rows, and runs an in-app update download.
 * initView is the hub that rebuilds every view from SharePreferenceUtil state; it reruns on view
 * creation, on resume, after the login dialog opened with code 2 is dismissed, and after logout.
 * onClick dispatches on the clicked view's id. An update goes from onClick to showVersionDialog to
 * clickOK, which builds a notification and starts a DownloadTask. The task's callbacks post
 * flagged Bundles to handler, and handler rewrites the notification shown under id 1000.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valdenia.family.R;
import android.support.v4.app.FragmentActivity;
import com.valdenia.family.activity.personinfo.my.OpinionActivity;
import com.valdenia.family.activity.personinfo.user.ModifyPersonalActivity;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.bean.VersionInfo;
import com.valdenia.family.jpush.JpushUtil;
import com.valdenia.family.util.DownloadTask;
import com.valdenia.family.util.GetMarketUri;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.ShareUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.view.ActionSheetDialog;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.MessageDeleteDialog;
import com.valdenia.family.view.RoundImageView;
import com.valdenia.family.view.VersoinDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;

import simplecache.ACache;

public class MeFragment extends Fragment  implements View.OnClickListener,UserLoginDialog.UserLoginDialogCallBack {
    /**
     * Used as the share link for all three share targets in the reference row's action sheet.
     */
    public static String SHAREPREIX = "http://www.app-share.example/discovery/download/v1";
    public View root;
    TextView tv_userName, tv_person_loginout, tv_set_version;
    RoundImageView roundImageView;
    RelativeLayout llv_me_person_info, llv_me_person_reference, llv_me_person_good, llv_me_person_option, rl_set_clear, rl_set_update;
    LinearLayout lv_loginlout;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    SharePreferenceUtil sp;
    FragmentActivity mainActivity;
    LoadingDialog loadingDialog;
    /**
     * Parallel to relativeLayouts: the layout at index i is looked up from redIds[i], so both
     * arrays must keep the same order and length.
     */
    int[] redIds = {R.id.llv_me_person_info, R.id.llv_me_person_reference, R.id.llv_me_person_good, R.id.llv_me_person_option, R.id.rl_set_clear};
    /**
     * The fields are still null when this array is built, so it starts out holding nulls; initView
     * fills each slot by id, and these slots are not the same as the individually named fields.
     */
    RelativeLayout[] relativeLayouts = {llv_me_person_info, llv_me_person_reference, llv_me_person_good, llv_me_person_option, rl_set_clear};
    /**
     * Receives the messages posted by the download callbacks and applies them to the shared
     * notification on the handler's looper. The key "flag" selects the case: 0 is start, 1 is
     * progress and 2 is finished. mNotification and mNotificationManager are only set in clickOK,
     * so messages are expected only after a download has started.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int falg = b.getInt("flag");
            RemoteViews contentView = mNotification.contentView;
            switch (falg) {
                case 0:
                    int totalLength = b.getInt("totalLength");
                    Log.i("MeFragment", "handleMessage totalLength: " + totalLength);
                    contentView.setTextViewText(R.id.tv_progress, "0%");
                    contentView.setProgressBar(R.id.pb_progress_pro, totalLength, 0, false);
                    mNotificationManager.notify(1000, mNotification);
                    break;
                case 1:
                    int totalLength2 = b.getInt("totalLength");
                    int totalFinish = b.getInt("totalFinish");
                    // The product is computed in long to avoid int overflow, and the division is
                    // integer division before the result is widened to double. For example, 512 of
                    // 2048 gives 25, shown as "25.0%".
                    double rate = (totalFinish * 100L) / totalLength2;
                    Log.i("MeFragment", "handleMessage: rate" + rate + "totalFinish:" + totalFinish);
                    contentView.setTextViewText(R.id.tv_progress, rate + "%");
                    contentView.setProgressBar(R.id.pb_progress_pro, totalLength2, totalFinish, false);
                    mNotificationManager.notify(1000, mNotification);
                    break;
                case 2:
                    String filePath = b.getString("pakPath");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                    // Tapping the finished notification opens the downloaded file with the
                    // package-archive MIME type, which hands it to the system installer.
                    final PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0,
                            intent, 0);
                    // contentView is cleared so that setLatestEventInfo's standard title and text
                    // layout replaces the custom progress view.
                    mNotification.contentView = null;
                    mNotification.largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    mNotification.setLatestEventInfo(getActivity(), "下载完成", "点击安装", contentIntent);
                    mNotificationManager.notify(1000, mNotification);
                    break;
            }

        }
    };
    /**
     * Counts onDownloading callbacks across the whole fragment and resets to 0 after each progress
     * message is posted.
     */
    private int times = 0;
    Gson gson = new Gson();
    /**
     * Parsed from the JSON stored in preferences; Gson returns null when nothing is stored, and in
     * that case initView leaves the update rows without a click listener.
     */
    private VersionInfo versionInfo1;
    private String versionInfo;
    /**
     * Set in onClick just before showVersionDialog, and read later by clickOK as the DownloadTask
     * source.
     */
    String downLoadLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharePreferenceUtil(getActivity(), "");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is not searched here; initView looks views up through getActivity(),
        // so it depends on this layout already being attached to the activity.
        root = inflater.inflate(R.layout.fragment_me, container, false);
        mainActivity = getActivity();
        return root;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Idempotent refresh of the whole screen from preferences: avatar, name, logout visibility,
     * version label, row listeners and the rating row. It runs repeatedly, so each step overwrites
     * state rather than appending to it.
     */
    public void initView() {
        LinearLayout me_healimg_bg = (LinearLayout) getActivity().findViewById(R.id.me_healimg_bg);
        BitmapDrawable bd_me_healimg_bg = ImageUtil.getBitmap(getActivity(), R.drawable.me_healimg_bg);
        me_healimg_bg.setBackgroundDrawable(bd_me_healimg_bg);
        tv_userName = (TextView) getActivity().findViewById(R.id.tv_userName);
        roundImageView = (RoundImageView) getActivity().findViewById(R.id.roundImageView);
        roundImageView.setOnClickListener(this);
        tv_userName.setOnClickListener(this);

        tv_person_loginout = (TextView) getActivity().findViewById(R.id.tv_person_loginout);
        tv_set_version = (TextView) getActivity().findViewById(R.id.tv_set_version);

        rl_set_update = (RelativeLayout) getActivity().findViewById(R.id.rl_set_update);

        lv_loginlout = (LinearLayout) getActivity().findViewById(R.id.lv_loginlout);
        loadingDialog = new LoadingDialog(getActivity());
        sp = new SharePreferenceUtil(getActivity(), "");

        // A stored head image URL is loaded through the image loader; otherwise the bundled
        // default avatar is shown.
        if (Util.isNotNull(sp.getHeadImgUrl())) {
            ImageUtil.getImageLoader(sp.getHeadImgUrl(), roundImageView);

        } else {
            BitmapDrawable shouyi_touxiang = ImageUtil.getBitmap(getActivity(), R.drawable.shouyi_touxiang);
            roundImageView.setImageDrawable(shouyi_touxiang);
        }
        if (Util.isNull(sp.getUserName())) {
            tv_userName.setText("登录");
        } else {

            tv_userName.setText(sp.getUserName());
        }
        // A stored user id decides whether the user counts as logged in, and so whether the logout
        // views are shown and clickable.
        if (Util.isNotNull(sp.getUserId())) {
            tv_person_loginout.setVisibility(View.VISIBLE);
            lv_loginlout.setVisibility(View.VISIBLE);
            tv_person_loginout.setOnClickListener(this);
        } else {
            tv_person_loginout.setVisibility(View.GONE);
            lv_loginlout.setVisibility(View.GONE);
        }
        versionInfo = sp.getVersionInfo();
        versionInfo1 = gson.fromJson(versionInfo, VersionInfo.class);
        // The label always shows the installed version, whether or not update info is available.
        tv_set_version.setText("V " + Util.getAppVersionName(getActivity()));
        if (versionInfo1 != null) {
            rl_set_update.setOnClickListener(this);
            tv_set_version.setOnClickListener(this);
        }

        for (int i = 0; i < relativeLayouts.length; i++) {
            relativeLayouts[i] = (RelativeLayout) getActivity().findViewById(redIds[i]);
            relativeLayouts[i].setOnClickListener(this);

        }
        //出现好评选项
        if (!GetMarketUri.isHaveMarket(getActivity())) {
            getActivity().findViewById(R.id.llv_me_person_good).setVisibility(View.GONE);

        } else {
            getActivity().findViewById(R.id.llv_me_person_good).setVisibility(View.VISIBLE);

        }
        //异步加载登录图片
        if (Util.isNotNull(sp.getHeadImgUrl())) {
            MyAsyncTask tast = new MyAsyncTask();
            tast.execute(sp.getHeadImgUrl());
        }

    }


    @Override
    public void dialogDismissLisenter(int fromWaht) {
        if (fromWaht == 2) {
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();

    }


    public void onClick(View v) {

        // Tapping the avatar or name opens the login dialog only while no user id is stored; when
        // the user is logged in it does nothing.
        if ((v.getId() == R.id.roundImageView) || v.getId() == R.id.tv_userName) {
            if (Util.isNull(sp.getUserId())) {
                UserLoginDialog userLoginDialog = new UserLoginDialog(getActivity(),this,2);
                userLoginDialog.setToActivity(null);
                userLoginDialog.show();
            }
        } else if (v.getId() == R.id.llv_me_person_info) {
            Intent intent = new Intent(getActivity(), ModifyPersonalActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOwner", true);
            // Opens profile editing for the user's own profile through
            // Util.startActivityWhileLogin, which takes the intent rather than starting it
            // directly.
            bundle.putBoolean("isLogin", false);
            intent.putExtras(bundle);
            Util.startActivityWhileLogin(getActivity(), intent);
        } else if (v.getId() == R.id.llv_me_person_reference) {
            new ActionSheetDialog(getActivity()).builder().setOnSheetItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                String summeryValue = " 我可以通过必顾健康为自己建立专属医疗健康档案啦，还有医生免费提供指导！你也赶紧试试...";
                String shareUrl = SHAREPREIX;
                String shareHeadUrl = sp.getHeadImgUrl();
                // Builds a cache path from the last URL segment; for example ".../img/a.png"
                // becomes cacheDir + "/a.png". This runs when the anonymous listener is created,
                // so it needs a non-null head image URL.
                String cachUrl = mainActivity.getCacheDir() + "/" + shareHeadUrl.substring(shareHeadUrl.lastIndexOf("/") + 1);
                @Override
                public void qqOnClick() {
                    new ShareUtil(MeFragment.this.getActivity()).qqPaPer("必顾健康", summeryValue,
                            "http://cdn.app-assets.example/ic_launcher.png", shareUrl);
                }

                @Override
                public void weChatOnClick() {
                    new ShareUtil(MeFragment.this.getActivity()).weChatPaPer("必顾健康", summeryValue,
                            "http://cdn.app-assets.example/ic_launcher.png", shareUrl, 1);
                }

                @Override
                public void weChatFriendsOnClick() {
                    new ShareUtil(MeFragment.this.getActivity()).weChatMomentsPaPer("必顾健康", summeryValue,
                            "http://cdn.app-assets.example/ic_launcher.png", shareUrl, 1);
                }

            }).show();
        } else if (v.getId() == R.id.llv_me_person_good) {
            GetMarketUri.Good(getActivity(), getActivity().getPackageName());

        } else if (v.getId() == R.id.llv_me_person_option) {
            Intent intent = new Intent(getActivity(), OpinionActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.rl_set_clear) {
            final MessageDeleteDialog deleteDialog = new MessageDeleteDialog(getActivity());
            deleteDialog.builder().setText("清理缓存").setOnDelterClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // All cache clearing below runs synchronously on the click thread, between
                    // showing and dismissing the loading dialog.
                    loadingDialog.show();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.getMemoryCache().clear();
                    imageLoader.getDiskCache().clear();
                    ACache aCache = ACache.get(getActivity());
                    aCache.clear();
                    ImageUtil.deleteDir();
                    loadingDialog.dismiss();
                    UIUtil.toast(getActivity(), "缓存已清除", true);
                }
            }).show();
        } else if (v.getId() == R.id.tv_person_loginout) {
            // Logout: these preference fields are reset, and then the push tag and alias are set
            // again from the user id read after it was cleared.
            sp.setFamilyId("");
            sp.setUserId("");
            sp.setUserPhone("");
            sp.setHeadImgUrl("");
            sp.setUserName("");
            sp.setHeight("");
            new JpushUtil(getActivity()).setTag(sp.getUserId());
            new JpushUtil(getActivity()).setAlias(sp.getUserId());
            // Refreshes the screen so the logout views hide and the name reverts to the login
            // prompt.
            initView();
        } else if ((v.getId() == R.id.tv_set_version) || (v.getId() == R.id.rl_set_update)) {

            // This branch is reachable only once initView has seen non-null version info and
            // attached these listeners. Versions are compared as exact strings, so any difference,
            // even an older remote version, offers the download.
            String current = versionInfo1.getVersionNum();
            String version = Util.getAppVersionName(getActivity());
            if (current.equals(version)) {
                UIUtil.toast(getActivity(), "当前已经是最新版本", true);
            } else {
                downLoadLink = versionInfo1.getDownloadLink();
                showVersionDialog(false);
            }
        }
    }


    /**
     * Reads the version info again from preferences into locals that shadow the fields, and shows
     * the update dialog; isMust is forwarded to VersoinDialog, and onClick passes false.
     */
    private void showVersionDialog(boolean isMust) {

        String versionInfo = sp.getVersionInfo();
        VersionInfo versionInfo1 = gson.fromJson(versionInfo, VersionInfo.class);

        VersoinDialog vd = new VersoinDialog(getActivity(), versionInfo1, R.style.custom_dialog, isMust, new VersoinDialog.DailogCallback() {

            @Override
            public void clickOK() {
                mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                int icon = R.mipmap.ic_launcher;
                CharSequence tickerText = "开始下载";
                long when = System.currentTimeMillis();
                mNotification = new Notification(icon, tickerText, when);
                // The ongoing flag keeps the progress notification in place while the download
                // runs.
                mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                RemoteViews contentView = new RemoteViews(getActivity().getPackageName(),
                        R.layout.notification_download);
                contentView.setTextViewText(R.id.tv_sum_progress, "必顾健康.apk");
                mNotification.contentView = contentView;

                mNotificationManager.notify(1000, mNotification);
                // The target folder is chosen once, before the task starts.
                final String downLoadPath = getDownLoadPath();
                new DownloadTask(getActivity(), downLoadPath, downLoadLink, new DownloadTask.LoadCallback() {
                    @Override
                    public void onStart(int totalLength) {
                        // Each callback copies its values into a Bundle and posts it, so the
                        // notification is changed only inside handler and not on the
                        // DownloadTask's thread.
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        int flag = 0;
                        b.putInt("flag", flag);
                        b.putInt("totalLength", totalLength);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloading(int totalLength, int totalFinish) {
                        times = times + 1;
                        // only push a progress update every 50 callbacks
                        if (times == 50) {
                            Bundle b = new Bundle();
                            int flag = 1;
                            b.putInt("flag", flag);
                            b.putInt("totalFinish", totalFinish);
                            b.putInt("totalLength", totalLength);
                            Message msg = handler.obtainMessage();
                            msg.setData(b);
                            handler.sendMessage(msg);
                            Log.i("MeFragment", "totalFinish:" + totalFinish + "totalLength:" + totalLength);
                            times = 0;
                        }
                    }

                    @Override
                    public void onSuccess(String pakPath) {

                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        int flag = 2;
                        b.putInt("flag", flag);
                        b.putString("pakPath", pakPath);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail() {
                        // On failure the progress notification is simply removed, and handler
                        // receives no message.
                        mNotificationManager.cancel(1000);
                    }
                }).start();

            }

            @Override
            public void clickCancel() {
                // Cancel stores the installed app version as the ignored version, so the decision
                // is recorded in preferences.
                sp.setIgnoreVersion(Util.getAppVersionName(getActivity()));

            }
        });
        vd.show();
    }

    /**
     * Defaults to internal app storage and switches to the app's external files directory when
     * external storage is mounted.
     */
    public String getDownLoadPath() {
        String path = getActivity().getFilesDir().getAbsolutePath();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = getActivity().getExternalFilesDir(null).getAbsolutePath();
        }
        return path;

    }


    class MyAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String headurl = params[0];
            InputStream inputstream = RequestUtil.getImgFromInternet(params[0]);
            String cashUrl = mainActivity.getCacheDir() + "/" + headurl.substring(headurl.lastIndexOf("/") + 1);
            RequestUtil.saveFileInCache(inputstream, cashUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
}
