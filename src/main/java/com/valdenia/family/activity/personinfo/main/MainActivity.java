/*
 * Runs the app's main tabbed screen, with one content container that shows one of four fragments,
 * picked from the bottom tab bar. onCreate must call initView before initFragment, because
 * initView creates the shared spUtil preferences, stores any familyId extra and starts the family
 * fetch, and the fragment setup reads those values. The field current records which fragment is
 * visible, and switchContent hides it and shows the next. The activity also checks stored version
 * info, can download an update APK while a progress notification is posted through a Handler,
 * refreshes avatar and name on EventBus events, and needs two back presses to exit.
 */
package com.valdenia.family.activity.personinfo.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import com.valdenia.family.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.main.fragment.FindFragment;
import com.valdenia.family.activity.personinfo.main.fragment.MainAddPopWindow;
import com.valdenia.family.activity.personinfo.main.fragment.MeFragment;
import com.valdenia.family.activity.personinfo.main.fragment.MessageFragment;
import com.valdenia.family.activity.personinfo.main.fragment.ViewPagerFragment;
import com.valdenia.family.bean.FamilyPersonBean;
import com.valdenia.family.bean.VersionInfo;
import com.valdenia.family.controller.FamilyContrlloer;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.presenter.MainAddPresenter;
import com.valdenia.family.service.CommEventBus;
import com.valdenia.family.util.DeviceInfoHelper;
import com.valdenia.family.util.DownloadTask;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.RoundImageView;
import com.valdenia.family.view.VersoinDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 作用：主页
 *
 *
 */

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener, MainAddPresenter.Family {
    private static final String TAG = "MainsActivity";
    private ViewPager viewPager;
    private ImageView im_main_add;
    private LinearLayout dynamic;
    private LinearLayout find;
    private LinearLayout home;
    private ImageView dynamic_iv, find_iv, home_iv, me_iv;
    private TextView dynamic_tv, find_tv, home_tv, me_tv;
    private LinearLayout me;
    public static final String ViewPagerFragment_TAG = "viewPagerFragment";
    public static final String FINDFRAGMENT_TAG = "FindFragment";
    public static final String MEFRAGMENT_TAG = "MeFragment";
    public static final String MessageFragment_TAG = "MessageFragment";
    public MessageFragment messageFragment;
    public ViewPagerFragment viewPagerFragment;
    public FindFragment findFragment;
    public MeFragment meFragment;
    /**
     * The fragment now shown in fl_content. switchContent hides it on the next tab switch, so it
     * must always match what is really visible.
     */
    public Fragment current;
    public IntentFilter intentFilter;
    SharePreferenceUtil spUtil;
    int defultUser = 0;
    private String phone_validation = null;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    boolean isGuide = false;
    private FamilyContrlloer contrlloer;// 数据操作请通过该类实现
    private Gson gson = new Gson();
    private RelativeLayout buttom;
    private CommEventBus commEventBus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_main);
        // The calls below are ordered on purpose. initView builds spUtil and presenter,
        // setListener needs the views, initFragment reads spUtil, and showAdd needs contrlloer.
        DeviceInfoHelper.initDeviceInfo(this);
        SysApplication.getInstance().addActivity(this);
        initView();
        EventBus.getDefault().register(this);
        setListener();
        initFragment();
        contrlloer = new FamilyContrlloer(this);
        checkVersion();// 检查版本
    }

    /**
     * 检查最新版本
     */
    private void checkVersion() {
        // The stored record is JSON that Gson maps onto VersionInfo. When no record is stored, the
        // null check below skips both prompts.
        String versionInfo = new SharePreferenceUtil(MainActivity.this, "").getVersionInfo();
        VersionInfo versionBean = gson.fromJson(versionInfo, VersionInfo.class);
        String currentVersion = getVersion();
        if (Util.isNotNull(versionBean)) {
            String ignoreVersion = new SharePreferenceUtil(MainActivity.this, "").getIgnoreVersion();
            downLoadLink = versionBean.getDownloadLink();
            String lowerVersion = versionBean.getLowerVersion();
            // A negative result from Util.compareVersion (installed older than lowerVersion) opens
            // the dialog that cannot be dismissed. Otherwise an optional prompt is shown only when
            // the published version differs from the installed one.
            if (Util.compareVersion(currentVersion, lowerVersion) < 0) {
                // 必须更新
                showVersionDialog(versionBean, true);
            } else {
                // clickCancel saves the installed version as the ignore value. After one cancel,
                // this test stays false and the optional prompt stops until the installed version
                // changes.
                if (!(versionBean.getVersionNum().equals(currentVersion)) && !ignoreVersion.equals(getVersion())) {
                    // 非必须更新
                    showVersionDialog(versionBean, false);
                }
            }
        }
    }

    private String getVersion() {
        PackageManager pm = getPackageManager();
        // Returns the empty string if the package lookup fails. compareVersion and the equality
        // tests then work on "".
        String versionName = "";
        try {
            PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     *
     * @param versionBean
     * @param isMust 是否必须更新
     */
    private void showVersionDialog(VersionInfo versionBean, boolean isMust) {
        VersoinDialog versoinDialog = new VersoinDialog(MainActivity.this, versionBean, R.style.custom_dialog, isMust,
                new VersoinDialog.DailogCallback() {
                    @Override
                    public void clickOK() {
                        // Posts an ongoing notification with the custom notification_item layout
                        // under NOTIFY_ID. The handler later edits that same notification in
                        // place.
                        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        int icon = R.mipmap.ic_launcher;
                        CharSequence tickerText = "开始下载";
                        long when = System.currentTimeMillis();
                        mNotification = new Notification(icon, tickerText, when);
                        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                                R.layout.notification_item);
                        contentView.setTextViewText(R.id.fileName, "必顾健康.apk");
                        mNotification.contentView = contentView;
                        mNotificationManager.notify(NOTIFY_ID, mNotification);
                        String downLoadPath = getDownLoadPath();
                        // DownloadTask calls these callbacks off the UI thread, judging by the
                        // Handler use. Each progress step is sent as a Bundle message whose "flag"
                        // key picks the branch in handleMessage: 0 start, 1 progress, 2 done.
                        new DownloadTask(MainActivity.this, downLoadPath, downLoadLink, new DownloadTask.LoadCallback() {

                            @Override
                            public void onStart(int totalLength) {
                                Message msg = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putInt("flag", 0);
                                bundle.putInt("totalLength", totalLength);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onDownloading(int totalLength, int totalFinish) {
                                // Only every 50th progress callback is forwarded, which keeps the
                                // number of notification rebuilds down. For example, 120 callbacks
                                // post updates at the 50th and 100th, and the last 20 are dropped.
                                // The final state comes from onSuccess instead.
                                times++;
                                if (times == 50) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 1);
                                    bundle.putInt("totalFinish", totalFinish);
                                    bundle.putInt("totalLength", totalLength);
                                    Message msg = handler.obtainMessage();
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                    Log.i(TAG, "totalFinish:" + totalFinish + "totalLength:" + totalLength);
                                    times = 0;
                                }

                            }

                            @Override
                            public void onSuccess(String pakPath) {
                                Message msg = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putInt("flag", 2);
                                bundle.putString("pakPath", pakPath);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFail() {
                                // On failure the progress notification is removed. No message goes
                                // to the handler, so no completed notification is shown.
                                mNotificationManager.cancel(NOTIFY_ID);
                            }
                        }).start();
                    }

                    @Override
                    public void clickCancel() {
                        // Stores the installed version, not the offered one, as the value
                        // checkVersion compares against.
                        new SharePreferenceUtil(MainActivity.this, "").setIgnoreVersion(getVersion());
                    }
                });
        versoinDialog.show();
    }

    public String getDownLoadPath() {
        // Uses the app's internal files directory by default and switches to the app-specific
        // external directory only while external storage is mounted.
        String downLoadPath = getFilesDir().getAbsolutePath();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downLoadPath = getExternalFilesDir(null).getAbsolutePath();
        }
        return downLoadPath;
    }

    /**
     * All download notifications share this id, so each notify call replaces the previous one
     * instead of adding another.
     */
    private static final int NOTIFY_ID = 1000;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private Context mContext = this;
    public String downLoadLink;
    /**
     * Runs on the thread that built the activity, so every edit to the RemoteViews and every
     * notify happens there, whatever thread the download callbacks use.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle data = msg.getData();
            // Bundle.getInt returns 0 for a missing key, so a message without a flag would be
            // handled as the start case.
            int flag = data.getInt("flag");
            RemoteViews contentView = mNotification.contentView;
            switch (flag) {
                case 0:
                    int totalLength = data.getInt("totalLength");
                    Log.i(TAG, "handleMessage totalLength: " + totalLength);
                    contentView.setTextViewText(R.id.rate, "0%");
                    // Sets the progress bar maximum to the byte count. Later updates pass raw byte
                    // counts instead of percentages.
                    contentView.setProgressBar(R.id.progress, totalLength, 0, false);
                    break;
                case 1:
                    int totalLength1 = data.getInt("totalLength");
                    int totalFinish = data.getInt("totalFinish");
                    // The multiply is done in long arithmetic because 100L is long, so large files
                    // do not overflow int. For example, 30,000,000 bytes times 100 is
                    // 3,000,000,000, which is above Integer.MAX_VALUE. The long quotient is then
                    // widened to double. For example, 512000 of 2048000 gives 25, which is shown
                    // as "25.0%".
                    double rate = totalFinish * 100L / totalLength1;
                    Log.i(TAG, "handleMessage: rate" + rate + "totalFinish:" + totalFinish);
                    contentView.setTextViewText(R.id.rate, rate + "%");
                    contentView.setProgressBar(R.id.progress, totalLength1, totalFinish, false);
                    break;

                case 2:
                    String pakPath = data.getString("pakPath");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Builds the installer intent for the downloaded APK. The notification fires
                    // it through the PendingIntent when tapped.
                    intent.setDataAndType(Uri.fromFile(new File(pakPath)),
                            "application/vnd.android.package-archive");
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                            0);// 当点击消息时就会向系统发送openintent意图
                    // Clears the custom view so that setLatestEventInfo's standard title, text and
                    // tap intent are what the notification shows.
                    mNotification.contentView = null;
                    mNotification.largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    mNotification.setLatestEventInfo(MainActivity.this, "下载完成", "点击安装", contentIntent);
                    break;
            }
            // Re-posts after every branch. Without this, changes made to the RemoteViews or the
            // Notification object would not reach the status bar.
            mNotificationManager.notify(NOTIFY_ID, mNotification);

        }

        ;
    };
    private int times = 0;

    /**
     * 该方法执行之前已经调用了方法;presenter.geFamily();
     */
    private void initFragment() {
        // All four fragments are created here, but only viewPagerFragment is attached now. The
        // others are added on their first visit through switchContent.
        messageFragment = new MessageFragment();
        viewPagerFragment = new ViewPagerFragment();
        findFragment = new FindFragment();
        Bundle findArgs = new Bundle();
        findArgs.putString("articleId", "list");// 广场页显示文章列表
        findFragment.setArguments(findArgs);
        meFragment = new MeFragment();
        // Setting current to the home fragment makes the first tab switch hide it correctly.
        current = viewPagerFragment;
        FragmentManager fragmentManagerTop = getSupportFragmentManager();
        FragmentTransaction transactionTop = fragmentManagerTop.beginTransaction();
        // spUtil must already exist, so this method has to run after initView.
        if (Util.isNull(spUtil.getFamilyId())) {// 没有家庭时将登录用户名传给viewPagerFragment做显示
            Bundle bundle = new Bundle();
            bundle.putString("userName", spUtil.getUserName());
            viewPagerFragment.setArguments(bundle);
        }
        transactionTop.replace(R.id.fl_content, viewPagerFragment, ViewPagerFragment_TAG);
        transactionTop.commit();
    }

    private void setListener() {
        im_main_add.setOnClickListener(this);
        dynamic.setOnClickListener(this);
        home.setOnClickListener(this);
        find.setOnClickListener(this);
        me.setOnClickListener(this);
    }

    /**
     * Starts at construction time, so the first back press is timed against when the activity was
     * created.
     */
    private long exitTimeMillis = System.currentTimeMillis();

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void initView() {
        spUtil = new SharePreferenceUtil(this, "");
        // Reads the launch extras. A familyId extra is written into preferences so that later
        // getFamilyId reads, such as in initFragment and showAdd, see it.
        if (Util.isNotNull(getIntent().getExtras().getBoolean("isGuide"))) {
            isGuide = (getIntent().getExtras().getBoolean("isGuide"));
        }
        String familyId = getIntent().getExtras().getString("familyId");
        if (Util.isNotNull(familyId)) {
            spUtil.setFamilyId(familyId);
        }
        // The presenter must exist before updateVIewPager below, which calls presenter.geFamily.
        presenter = new MainAddPresenter(this);
        im_main_add = (ImageView) findViewById(R.id.im_main_add);
        dynamic = (LinearLayout) findViewById(R.id.dynamic);
        home = (LinearLayout) findViewById(R.id.home);
        find = (LinearLayout) findViewById(R.id.find);
        me = (LinearLayout) findViewById(R.id.me);

        dynamic_iv = (ImageView) findViewById(R.id.dynamic_image);
        home_iv = (ImageView) findViewById(R.id.home_image);
        find_iv = (ImageView) findViewById(R.id.find_image);
        me_iv = (ImageView) findViewById(R.id.me_image);

        dynamic_tv = (TextView) findViewById(R.id.dynamic_text);
        home_tv = (TextView) findViewById(R.id.home_text);
        find_tv = (TextView) findViewById(R.id.find_text);
        me_tv = (TextView) findViewById(R.id.me_text);

        im_main_add.setOnClickListener(this);
        updateVIewPager();
    }

    public void updateVIewPager() {
        // 当前网络连接时，加载数据
        if (Util.isNetworkAvailable(this)) {
            LoadingDialog dialog = new LoadingDialog(MainActivity.this);
            dialog.show();
            presenter.geFamily(new RequestUrl().getFamilyPersonUrl, spUtil.getUserId(), this, dialog);
        }
    }

    private MainAddPresenter presenter;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_main_add) {
            showAdd(v);
        } else {
            // Each tab case first resets all four tabs, then highlights its own label in yellow,
            // then switches fragments.
            switch (v.getId()) {

                case R.id.find:// 广场
                    clearAllStatus();
                    find_iv.setImageResource(R.drawable.tab_icon);
                    find_tv.setTextColor(getResources().getColor(R.color.yellow_text));
                    switchContent(current, findFragment, FINDFRAGMENT_TAG);
                    current = findFragment;
                    break;
                case R.id.dynamic:// 消息
                    clearAllStatus();
                    dynamic_iv.setImageResource(R.drawable.tab_icon);
                    dynamic_tv.setTextColor(getResources().getColor(R.color.yellow_text));
                    // A fresh MessageFragment is built on every tap, so it is never already added,
                    // and each visit adds a new instance under MessageFragment_TAG.
                    messageFragment = new MessageFragment();
                    switchContent(current, messageFragment, MessageFragment_TAG);
                    current = messageFragment;
                    break;
                case R.id.home:
                    clearAllStatus();
                    home_iv.setImageResource(R.drawable.tab_icon);
                    home_tv.setTextColor(getResources().getColor(R.color.yellow_text));
                    switchContent(current, viewPagerFragment, ViewPagerFragment_TAG);
                    current = viewPagerFragment;
                    break;
                case R.id.me:// 我的
                    clearAllStatus();
                    me_iv.setImageResource(R.drawable.tab_icon);
                    me_tv.setTextColor(getResources().getColor(R.color.yellow_text));
                    switchContent(current, meFragment, MEFRAGMENT_TAG);
                    current = meFragment;

                    break;
            }
        }
    }

    public void showAdd(View anchor) {
        // Without a family, the popup is offered only to a logged-in user, as a non-owner with a
        // null family id.
        if (Util.isNull(spUtil.getFamilyId())) {
            if (Util.isNotNull(spUtil.getUserId())) {
                MainAddPopWindow mainAddPopWindow = new MainAddPopWindow(this, false, spUtil.getUserId(),
                        spUtil.getUserName(), null, false, spUtil.getHeadImgUrl());
                mainAddPopWindow.showMoreWindow(anchor);
            }
        } else {
            // With a family, the user's role comes from contrlloer. For example, an isOwner string
            // of "1" gives owner menus, and any other number gives non-owner menus. If no matching
            // bean is found, nothing is shown.
            FamilyPersonBean bean = contrlloer.getUserType(spUtil.getUserId(), spUtil.getFamilyId());
            if (Util.isNotNull(bean)) {
                boolean isOwner = Integer.parseInt(bean.getIsOwner()) == 1 ? true : false;
                MainAddPopWindow mainAddPopWindow = new MainAddPopWindow(this, isOwner, bean.getUserId(),
                        bean.getNickName(), bean.getFamilyId(), false, spUtil.getHeadImgUrl());
                mainAddPopWindow.showMoreWindow(anchor);
            }
        }
    }

    private void clearAllStatus() {
        // Every tab is set to the same tab_icon, so the selected tab differs from the others only
        // by text colour.
        dynamic_iv.setImageResource(R.drawable.tab_icon);
        dynamic_tv.setTextColor(getResources().getColor(R.color.dark_cyan_text));
        home_iv.setImageResource(R.drawable.tab_icon);
        home_tv.setTextColor(getResources().getColor(R.color.dark_cyan_text));
        find_iv.setImageResource(R.drawable.tab_icon);
        find_tv.setTextColor(getResources().getColor(R.color.dark_cyan_text));
        me_iv.setImageResource(R.drawable.tab_icon);
        me_tv.setTextColor(getResources().getColor(R.color.dark_cyan_text));

    }

    /**
     * Highlights the home tab and refreshes the passed fragment before switching to it. Unlike
     * onClick, it does not assign current itself, and relies on switchContent for that.
     */
    public void mainUPdate(ViewPagerFragment viewPagerFragment) {
        clearAllStatus();
        home_iv.setImageResource(R.drawable.tab_icon);
        home_tv.setTextColor(getResources().getColor(R.color.yellow_text));
        viewPagerFragment.Update();
        switchContent(current, viewPagerFragment, ViewPagerFragment_TAG);
    }

    private void updateViewPagerFragment() {
        // Repeats the attach step from initFragment, re-applying the userName argument when there
        // is no family.
        FragmentManager fragmentManagerTop = getSupportFragmentManager();
        FragmentTransaction transactionTop = fragmentManagerTop.beginTransaction();
        if (Util.isNull(spUtil.getFamilyId())) {// 没有家庭时将登录用户名传给viewPagerFragment做显示
            Bundle bundle = new Bundle();
            bundle.putString("userName", spUtil.getUserName());
            viewPagerFragment.setArguments(bundle);
        }
        transactionTop.replace(R.id.fl_content, viewPagerFragment, ViewPagerFragment_TAG);
        transactionTop.commit();
    }

    @Override
    public void ondeletefamily(boolean isSuccess) {
    }

    /**
     * 更新viewpager方法
     */
    @Override
    public void getFamilyFinish() {
        // Called when the presenter finishes loading the family list. It finds the home fragment
        // by the tag that initFragment attached it under, not through the field.
        ViewPagerFragment viewPagerFragment = (ViewPagerFragment) getSupportFragmentManager()
                .findFragmentByTag(ViewPagerFragment_TAG);
        viewPagerFragment.Update();// 网络的得到家庭列表之后mainactivity执行update方法
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        super.onBackPressed();
    }

    private void intallApk(File apkFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1000 only refreshes the "me" page view. Any other result, including a
        // plain cancel, fetches the family data again.
        if (resultCode == 1000) {
            if (meFragment != null) {
                meFragment.initView();
            }
        }else{
            updateVIewPager();
        }

    }

    /**
     * switchContent 方法用于实现Fragment切换
     *
     * @param from    被替换的Fragment
     * @param to      待替换的Fragment
     * @param tagName 切换后显示Fragment的标识
     */

    public void switchContent(Fragment from, Fragment to, String tagName) {
        // Does nothing when the target is already shown. Otherwise it updates current itself, so
        // callers' own assignments simply repeat it.
        if (current != to) {
            current = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A fragment's first visit adds it to fl_content under tagName. Later visits just show
            // the hidden instance, which keeps its state.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.fl_content, to, tagName).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            // Runs the transaction at once, so that meFragment.getView() and the header update
            // below act on a created view instead of a pending one.
            getSupportFragmentManager().executePendingTransactions();
            if (to.equals(viewPagerFragment)) {
                viewPagerFragment.updatesHeadImg(spUtil.getHeadImgUrl(), spUtil.getUserId(), spUtil.getUserName());
            } else if (to.equals(meFragment)) {
                FragmentManager fragmentManagerTo = getSupportFragmentManager();
                // Looks the fragment up again by tag and writes the stored user name and avatar
                // into its header views. It skips any view the layout does not have.
                MeFragment meFragment = (MeFragment) fragmentManagerTo.findFragmentByTag(tagName);
                RoundImageView roundImageView = (RoundImageView) meFragment.getView().findViewById(R.id.roundImageView);
                TextView tv_userName = (TextView) meFragment.getView().findViewById(R.id.tv_userName);
                if (tv_userName != null) {
                    tv_userName.setText(spUtil.getUserName());
                }
                if (roundImageView != null) {
                    ImageUtil.getImageLoader(spUtil.getHeadImgUrl(), roundImageView);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While fragments are on the back stack, back and other keys fall through to default
        // handling, which pops those pages first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {// 先关闭创建/分享页
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // For example, a press 1000 ms after the previous counted press exits the app, while a
            // press after 2000 ms only shows the toast and restarts the timer.
            if ((currentTime - exitTimeMillis) > 1500) {// 大于1500毫秒还不算退出
                exitTimeMillis = System.currentTimeMillis();
                UIUtil.toast(MainActivity.this, "再按一退出必顾健康", 500);
                return false;
            }
            // After SysApplication closes its tracked activities, the key still goes on to the
            // superclass handler.
            SysApplication.getInstance().exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * By this EventBus convention, onEventMainThread is delivered on the main thread and onEvent
     * on the posting thread. Both subscriber methods are registered for CommEventBus.
     */
    public void onEventMainThread(CommEventBus event) {
        headInfoUpdate(event);
    }

    public void onEvent(CommEventBus event) {
        headInfoUpdate(event);
    }

    private void headInfoUpdate(CommEventBus event) {
        String headImgUrl = event.getHeadImgUrl();
        String userName = event.getUserName();
        String userId = event.getUserId();
        // Views found through the activity are updated only when the event is about the logged-in
        // user. The home fragment header is updated for any user id.
        if (userId.equals(spUtil.getUserId())) {
            RoundImageView mroundImageView = (RoundImageView) findViewById(R.id.roundImageView);
            TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
            if (mroundImageView != null) {
                ImageUtil.getImageLoader(headImgUrl, mroundImageView);
            }
            if (tv_userName != null) {
                tv_userName.setText(userName);
            }
        }
        viewPagerFragment.updatesHeadImg(headImgUrl, userId, userName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering is wrapped so that an exception here cannot break the teardown that
            // super.onDestroy has already begun.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics sessions are paired with the onPause calls below, so that the
        // time on this screen is tracked between them.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
