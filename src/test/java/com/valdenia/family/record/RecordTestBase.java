/*
 * Gives the record tests a fake media album and helpers that set up server data and drive dialogs.
 * albumPhoto writes a real PNG to a temp file and returns a content Uri of the Album provider
 * whose query carries the file path, and pickFromAlbum feeds that Uri back as the result of the
 * pick the activity started. Native graphics mode lets the app decode and scale these PNGs into
 * real bitmaps, which the thumbnail-width checks in the tests depend on. waitClock advances the
 * main looper's clock, which plain waiting does not, so delayed closes can run.
 */
package com.valdenia.family.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdenia.family.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.AppointApi;
import stubserver.RecordApi;
import stubserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the medical-record tests: a logged-in user, photos from the album, dialog texts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RecordTestBase extends AppTest {
    /**
     * Authority under which Album is registered; every album Uri is built on it.
     */
    static final String PHOTOS = "com.valdenia.family.test.photos";

    /** The album: a row gives the photo's file path where its Uri has one in "data", as Android's provider does. */
    public static class Album extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query answers one row whose DATA column is the Uri's data parameter, or null when
         * the Uri has none, whatever projection or selection is asked for.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {uri.getQueryParameter("data")});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file named by the path parameter read-only; a missing file reaches the
            // reader as FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getQueryParameter("path")), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A new account on the server, logged in on the device. */
    State.User login() {
        State.User u = new State.User();
        // Phone numbers are 139 followed by eight digits from the server state.
        u.phone = "139" + SERVER.state.digits(8);
        u.nickName = "王芳";
        SERVER.state.addUser(u);
        // The user's id is read only after addUser, and both the login id and the token are built
        // from it.
        loginAs(String.valueOf(u.id), "auth" + u.id);
        return u;
    }

    /** A booked appointment of a user on the server. */
    int appointment(State.User u) {
        AppointApi.Appointment a = new AppointApi.Appointment();
        a.idAppointment = SERVER.state.nextId("appointment");
        a.userId = u.id;
        a.appointmentDate = "2026-12-20 09:30:00";
        a.createDate = a.updateDate = State.now();
        // The appointment is kept in the state's extra map of appointments under its id, the same
        // id the record maps are keyed by.
        SERVER.state.extra("appointments", AppointApi.Appointments.class).put(a.idAppointment, a);
        return a.idAppointment;
    }

    RecordApi.Records records() {
        return RecordApi.records(SERVER.state);
    }

    /** A PNG in the album, as a content Uri. */
    Uri albumPhoto(int w, int h) throws Exception {
        // The provider is registered on every call, so any test can use the returned Uri without
        // setting the album up first.
        Robolectric.setupContentProvider(Album.class, PHOTOS);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, w, h);
        File f = File.createTempFile("album", ".png");
        ImageIO.write(img, "png", f);
        // The path is Uri-encoded so that its separators survive as a single query value.
        return Uri.parse("content://" + PHOTOS + "/1?path=" + Uri.encode(f.getPath()));
    }

    /** In the camera/album chooser just shown, picks the album and answers it with a photo. */
    void pickFromAlbum(Activity a, Uri photo) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the album; idling the looper lets the click start the pick
        // activity.
        shadowOf(chooser).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with RESULT_OK and the photo Uri as data, then idles so the work the
        // activity does on the main thread with that result runs.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of every dialog shown so far (toasts are dialogs here), newest last. */
    static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a window are skipped.
            if (d.getWindow() != null) collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Non-empty texts are joined in tree order with a separator, so tests match them with
        // contains.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Waits while letting delayed work (the 3 s close after a save) run. */
    static void waitClock(Callable<Boolean> cond) throws Exception {
        // Gives up after 15 seconds of wall time. Each round moves the main looper's clock on by
        // 200 ms, so delayed posts run much sooner than in real time, while the short sleep lets
        // background threads make progress.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
