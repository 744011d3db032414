/*
 * Base class for Robolectric tests that run with a paused main looper. Its static field starts a
 * stub server when the class loads, before any subclass test runs, and publishes the server's
 * address through system properties. Tests drive screens and then call waitFor or settle, which
 * run the looper until replies and posted work have been handled. The text collectors then read
 * back what the screens and dialogs show.
 */
package com.valdenia.family;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdenia.family.util.SharePreferenceUtil;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Base of the app's tests: one stub server per sandbox, started before any app class reads the
 * server address, and helpers to wait for Volley's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    /**
     * Null when the run points at a server that was started on its own.
     */
    public static final StubServer SERVER = startServer();

    /** A run against a server started on its own (-Dfamily.server=host:port) starts none. */
    private static StubServer startServer() {
        String given = System.getProperty("family.server");
        StubServer s = null;
        // Starts a server when no address is given, or when the given address came from an earlier
        // start here; in that case the own flag forces a fresh server whose address overwrites the
        // old properties.
        if (given == null || System.getProperty("family.server.own") != null) {
            try {
                // A failure to start is rethrown unchecked, which makes static initialisation of
                // the class fail.
                s = new StubServer(0).start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            given = s.address();
            System.setProperty("family.server", given);
            System.setProperty("family.server.own", "true");
            System.setProperty("family.oss", "http://" + given);
            System.setProperty("family.img", "http://" + given);
        }
        // With a server started on its own, oss and img default to the same host unless they are
        // already set.
        if (System.getProperty("family.oss") == null) System.setProperty("family.oss", "http://" + given);
        if (System.getProperty("family.img") == null) System.setProperty("family.img", "http://" + given);
        return s;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive through it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up with an AssertionError after 10 s; the condition is checked after each idle, so
        // one that already holds returns after a single pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Lets pending requests and posted work run for a while. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted during the final sleep.
        shadowOf(getMainLooper()).idle();
    }

    /** Marks the app as logged in as the given user, as the login screens do. */
    public static void loginAs(String userId, String authCode) {
        SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "");
        sp.setUserId(userId);
        sp.setAuthenticationCode(authCode);
    }

    /** All the texts that a screen shows, for reading what a user sees. */
    public static String screenText(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Walks the decor view tree depth first; collect skips any view that is not visible
        // together with its whole subtree, and leaves out empty texts.
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Texts of all dialogs shown so far (the app's toasts are dialogs). */
    public static String dialogsText() {
        StringBuilder sb = new StringBuilder();
        // Unlike screenText, this reads every dialog shown so far, open or closed, and keeps
        // hidden views and empty texts; dialogs without a window are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getWindow() != null) collectAll(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectAll(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), sb);
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
