/*
 * Robolectric tests that drive the home screen through the update prompt and APK download, the
 * article feed with paging and offline cache, reading and sharing an article, the newcomer page
 * and the double-Back exit. Each test opens screens through the base helpers against the shared
 * stub server. The server's announced version is changed with serverVersion and reset after every
 * test. The helpers here open the home page, press Back, find the article list, and fire the
 * list's load-more listener through reflection.
 */
package com.valdenia.family.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.FreshManActivity;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.activity.personinfo.main.SplashActivity;
import com.valdenia.family.activity.personinfo.main.fragment.FindFragment;
import com.valdenia.family.jpush.SysApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.sharesdk.framework.Platform;
import simplecache.ACache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-5 and 10: update prompt and download, article feed, reading and sharing, newcomer page, exit. */
public class HomeJobsTest extends HomeTestBase {

    static HomePageActivity home() throws Exception {
        return open(HomePageActivity.class);
    }

    /** The hardware Back key, pressed and released. */
    static void back(HomePageActivity home) throws Exception {
        // Sends both the down and the up event of one press, then settles so that work posted by
        // the key handling runs before the test goes on.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(200);
    }

    /** What releasing a pull at the list's end does (the library calls its listener on touch up). */
    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshListView ptr) throws Exception {
        // The library calls this private listener only from its touch handling, so it is read by
        // reflection; if the library renames the field, getDeclaredField throws and every paging
        // test fails.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
    }

    static PullToRefreshListView articles(HomePageActivity home) {
        return (PullToRefreshListView) home.findViewById(R.id.article_list);
    }

    @Test
    public void splashStoresNewVersionAndHomePageDownloadsTheApk() throws Exception {
        // The server announces 1.1 with 1.0 as the lowest allowed; the installed 1.0 is older but
        // still allowed, so an optional prompt showing the version number is expected.
        serverVersion("1.1", "1.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash has to finish first, because it is what stores the version info that the home
        // page's prompt reads.
        waitFor(() -> splash.isFinishing());
        // The download target is the app's external files folder, so external storage has to read
        // as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        HomePageActivity home = home();
        assertTrue(dialogsText().contains("发现新版本:1.1"));
        clickInDialog(R.id.btn_yes);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download runs off the main thread, so the test polls until notification 1000 carries
        // the finished title.
        waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(1000);
            return n != null && "下载完成".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
        File apk = new File(home.getDownLoadPath(), "family.apk");
        assertEquals(home.getExternalFilesDir(null), apk.getParentFile());           // the app's own folder
        // The downloaded file must match, byte for byte, the file the stub server serves from its
        // data folder.
        assertArrayEquals(Files.readAllBytes(new File(SERVER.state.dataDir(), "download/family.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // The finished notification's content intent is the install intent, and it must carry the
        // APK MIME type.
        Intent install = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadEndsItsNotification() throws Exception {
        serverVersion("1.1", "1.0");
        // Points the download at a file the server does not have, so the download fails.
        SERVER.state.version().addProperty("downloadLink", "/static/download/gone.apk");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        HomePageActivity home = home();
        clickInDialog(R.id.btn_yes);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> "下载失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the failure toast, notification 1000 must have been cancelled rather than left
        // showing progress.
        assertEquals(null, shadowOf(nm).getNotification(1000));
    }

    @Test
    public void versionBelowTheLowestAllowedForcesTheUpdate() throws Exception {
        // Installed 1.0 is below the lowest allowed 1.5, so the update is forced and the dialog
        // hides its No button.
        serverVersion("2.0", "1.5");
        // Stores the server's version info as the splash would, so the home page can be opened
        // without running the splash.
        sp().setVersionInfo(SERVER.state.version().toString());
        // An ignored version must not suppress a forced update.
        sp().setIgnoreVersion("1.0");                                        // ignoring does not help here
        home();
        // The update dialog is the first shown dialog that has a No button.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(x -> x.findViewById(R.id.btn_No) != null).findFirst().get();
        assertEquals(View.GONE, d.findViewById(R.id.btn_No).getVisibility());
        assertTrue(dialogsText().contains("发现新版本，是否更新？"));
    }

    @Test
    public void threePartVersionNamesAreComparedPartByPart() throws Exception {
        // The test expects installed 1.0 to come out older than 1.0.1 when the parts are compared
        // one by one (1 = 1, 0 = 0, then nothing against 1), so the forced prompt's text appears.
        serverVersion("1.0.2", "1.0.1");                                     // installed is 1.0
        sp().setVersionInfo(SERVER.state.version().toString());
        home();
        assertTrue(dialogsText().contains("发现新版本，是否更新？"));
    }

    @Test
    public void ignoringTheUpdateInTheMeTabSilencesTheHomePagePrompt() throws Exception {
        serverVersion("1.1", "1.0");
        sp().setVersionInfo(SERVER.state.version().toString());
        HomePageActivity home = home();
        // Dismisses the home page's own prompt first, so that the later No click lands on the
        // dialog the Me tab opens.
        clickInDialog(R.id.btn_No);                      // the home page's own prompt
        // Clears anything the first No may have stored, so the assertion below proves the ignore
        // came from the Me tab.
        sp().setIgnoreVersion("");
        click(home, R.id.me);
        click(home, R.id.rl_set_update);
        clickInDialog(R.id.btn_No);                      // ignore from the Me tab
        assertEquals("1.0", sp().getIgnoreVersion());
        // Counts the prompts by splitting the text of all dialogs shown so far; opening the home
        // page again must not add one.
        int prompts = dialogsText().split("发现新版本").length;
        home();
        assertEquals(prompts, dialogsText().split("发现新版本").length);
    }

    @Test
    public void homeFeedShowsBannerAndArticlesPagesAndWorksOffline() throws Exception {
        HomePageActivity home = home();
        String text = screenText(home);
        assertTrue(text.contains("秋冬季节如何预防心脑血管疾病"));           // banner title
        assertTrue(text.contains("每天走多少步才健康"));                   // first list article
        ListView list = articles(home).getRefreshableView();
        // Remembers the first page's row count so the test can tell that the pull loaded more
        // rows.
        int firstPage = list.getAdapter().getCount();
        pullUp(articles(home));
        waitFor(() -> list.getAdapter().getCount() > firstPage);
        // The article list is cached under this key, and the offline start further down reads it
        // from there.
        assertNotNull(ACache.get(home).getAsString("homefragment_articleList"));

        // With no active network the app treats itself as offline and falls back to the cache.
        shadowOf((android.net.ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        HomePageActivity offline = home();
        assertTrue(screenText(offline).contains("每天走多少步才健康"));
    }

    @Test
    public void firstStartOfflineShowsPlaceholderBanner() throws Exception {
        // Offline before anything has been cached, the banner shows three placeholder dots and
        // pulling the list is disabled.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomePageActivity home = home();
        assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.ll_point)).getChildCount());
        assertEquals(PullToRefreshBase.Mode.DISABLED, articles(home).getMode());

        // Cached but empty banner and article lists still lead to the three-dot placeholder.
        ACache.get(home).put("homefragment_bannerList", "[]");               // a feed without banners
        ACache.get(home).put("homefragment_articleList", "[]");
        assertEquals(3, ((android.view.ViewGroup) home().findViewById(R.id.ll_point)).getChildCount());
    }

    @Test
    public void articleOpensInTheReaderAndSharesToWeChat() throws Exception {
        HomePageActivity home = home();
        ListView list = articles(home).getRefreshableView();
        // Position 2 is the first article; the rows above it belong to the list's header.
        list.performItemClick(null, 2, 0);                                   // first article
        settle(300);
        FindFragment find = (FindFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView web = find.mWebView;
        assertEquals("http://www.articles.example/discovery/article/4", shadowOf(web).getLastLoadedUrl());
        // Finishing the page makes the reader ask for the title through JavaScript. The callback
        // gets a JSON-quoted string, and the share text must come out without the quotes.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"每天一万步\"");
        click(home, R.id.iv_main_share);
        clickInDialog(R.id.share_sheet_wechat);
        assertEquals("Wechat", Platform.getLastSharePlatform());
        assertEquals("每天一万步", Platform.getLastShareParams().getText());
        assertEquals("http://www.articles.example/discovery/article/4", Platform.getLastShareParams().getUrl());

        // Back closes the reader fragment but must leave the home page open.
        back(home);
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(home.isFinishing());
    }

    @Test
    public void newcomerPageLoadsAndShares() throws Exception {
        HomePageActivity home = home();
        click(home, R.id.iv_gift);
        // Robolectric only records the started intent, so the newcomer screen is checked by class
        // name and then opened directly.
        assertEquals(FreshManActivity.class.getName(), next(home));
        FreshManActivity fresh = open(FreshManActivity.class);
        WebView web = (WebView) fresh.findViewById(R.id.wb_getnew);
        assertEquals("http://www.familycare.example/discovery/service/index", shadowOf(web).getLastLoadedUrl());
        // The title reported by the page becomes the header title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新人服务");
        assertEquals("新人服务", ((TextView) fresh.findViewById(R.id.tv_waika_title_name)).getText().toString());
        click(fresh, R.id.iv_share);
        clickInDialog(R.id.share_sheet_qq);
        assertEquals("QQ", Platform.getLastSharePlatform());
        // The QQ share uses a fixed title, not the page title.
        assertEquals("新人专享服务", Platform.getLastShareParams().getTitle());
        click(fresh, R.id.waika_home_back);
        assertTrue(fresh.isFinishing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        HomePageActivity home = home();
        // The replacement manager turns System.exit into a SecurityException that carries the
        // status. It lets every other permission check through, so the exit can be caught without
        // ending the test JVM.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // Waits before the first Back, so that press is taken as the first of a pair and only
            // shows the hint.
            Thread.sleep(1600);                                              // the user looks around first
            back(home);
            assertTrue(dialogsText().contains("再按一退出家庭助手"));
            assertFalse(home.isFinishing());
            back(home);
            // This is reached only if the second Back did not call System.exit.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restores the old manager even when an assertion fails, so later tests can still exit
            // normally.
            System.setSecurityManager(old);
        }
        assertTrue(home.isFinishing());
    }
}
