/*
 * Shared helpers for the home-area tests, built on AppTest's stub server and its settle and wait
 * helpers. loggedIn registers a user on the server and writes the same user into the device's
 * preferences. The open helpers build an activity from an intent and let posted work settle, while
 * next and clickInDialog read what the activity started or which dialog is showing. After each
 * test the server's announced version and download link are set back, so a test that changes them
 * does not affect the next.
 */
package com.valdenia.family.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valdenia.family.AppTest;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the home-area tests: users on the server, screens by intent, dialogs on screen. */
public abstract class HomeTestBase extends AppTest {
    /**
     * Counter added to the clock value, so users created within one microsecond still get
     * different phone numbers.
     */
    static int phones = 0;

    /** A user on the server, logged in on the device. */
    static State.User loggedIn(String password) {
        State.User u = new State.User();
        // Takes microseconds plus the counter, keeps the last eight digits and zero-pads them; a
        // value of 42 gives 13700000042.
        u.phone = "137" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
        // The server keeps the 32-character MD5 of the password, not the password itself.
        u.password = DataUtil.md5_32(password);
        u.nickName = "张" + phones;
        u.status = 1;
        SERVER.state.addUser(u);
        // The user id is known only after addUser, so login has to come after it.
        loginAs(String.valueOf(u.id), "code" + u.id);
        sp().setUserPhone(u.phone);
        sp().setUserName(u.nickName);
        return u;
    }

    static SharePreferenceUtil sp() {
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "");
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        return open(cls, new Intent());
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) throws Exception {
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        // setup takes the activity through create, start and resume; the settle lets posted
        // callbacks and network replies finish.
        T a = Robolectric.buildActivity(cls, i).setup().get();
        settle(300);
        return a;
    }

    /** The class name of the activity that a screen started last. */
    static String next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Returns "null" when nothing was started, or the intent's text when it has no component,
        // so a failing assertion shows what actually happened.
        return i == null || i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName();
    }

    static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle(200);
    }

    /** Clicks a view of the newest showing dialog that has it. */
    static void clickInDialog(int id) throws Exception {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backward and skips dismissed ones, so the dialog on top
        // wins when several dialogs have the id.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) {
                v.performClick();
                settle(300);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @After
    public void restoreServerVersion() {
        // Resets the announced version to 1.0 with 1.0 allowed, plus the normal download link,
        // because the server state outlives each test.
        serverVersion("1.0", "1.0");
        SERVER.state.version().addProperty("downloadLink", "/static/download/family.apk");
    }

    /** Sets the newest version the server announces. */
    static void serverVersion(String versionNum, String lowerVersion) {
        SERVER.state.version().addProperty("versionNum", versionNum);
        SERVER.state.version().addProperty("lowerVersion", lowerVersion);
    }
}
