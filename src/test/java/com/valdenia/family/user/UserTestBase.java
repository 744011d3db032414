/*
 * Shared helpers on top of AppTest: seed users into SERVER.state, open activities with
 * Robolectric, catch what a screen starts next, and type or click by view id. open empties the
 * application's started-activity queue before building, so leftovers from earlier steps are thrown
 * away. started and follow advance the main looper in 100 ms steps until the given screen starts
 * something. follow then opens that intent, so a test walks from screen to screen.
 */
package com.valdenia.family.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valdenia.family.AppTest;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the account screens: users on the server, screens by intent, what dialogs showed. */
public abstract class UserTestBase extends AppTest {
    /**
     * A counter added to the time, so two calls within the same microsecond still differ.
     */
    static int phones = 0;

    /** A fresh phone number no other test uses. */
    static String phone() {
        // Microseconds plus the counter, kept to the last eight digits and zero-padded, give 11
        // digits: 123456789012 µs with counter 0 gives 56789012, so "13956789012".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
    }

    static State.User user(String phone, String password, int status) {
        State.User u = new State.User();
        u.phone = phone;
        // A null password is stored as an empty string rather than hashed.
        u.password = password == null ? "" : md5(password);
        // substring(7) of the 11-digit phone gives its last four digits.
        u.nickName = "用户" + phone.substring(7);
        u.status = status;
        u.height = 170;
        u.birthday = "1980-05-06 00:00:00";
        return SERVER.state.addUser(u);
    }

    static SharePreferenceUtil sp() {
        // A new SharePreferenceUtil on each call, which the tests use to read the values the app
        // saved.
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "");
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        // setup() takes the activity through create, start and resume; settle(200) then lets
        // posted work run.
        T a = Robolectric.buildActivity(cls, i).setup().get();
        settle(200);
        return a;
    }

    /** Runs the looper (and its clock) until the screen has started another one; takes that intent. */
    static Intent started(Activity from) throws Exception {
        // A one-element array lets the lambda hand the intent it found back out.
        final Intent[] next = {null};
        waitFor(() -> {
            // Each try advances the clock by 100 ms so delayed startActivity calls fire.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Follows the activity that a screen starts next. */
    static Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = started(from);
        // Fails at once if the screen started a different activity than expected.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The started intent itself is opened, so its extras reach the new screen.
        return open(expected, next);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String md5(String s) {
        return DataUtil.md5_32(s);
    }
}
