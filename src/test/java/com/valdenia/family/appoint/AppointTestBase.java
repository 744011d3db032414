/*
 * Helpers for the appointment tests. They seed the stub server's shared state with users,
 * appointments, patient cards and doctors, and write the cached appointment that a detail screen
 * reads. They also open screens with intents and extras, and find, read and click views inside the
 * app's dialogs and lists. Server records are created under the state's lock and take ids from its
 * counters. later() moves the paused looper forward so the screens' delayed closing code runs.
 */
package com.valdenia.family.appoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.family.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import simplecache.ACache;

import stubserver.AppointApi;
import stubserver.State;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the appointment tests: server data, opening screens, dialogs and list rows. */
public abstract class AppointTestBase extends AppTest {

    /** A user on the server, logged in on the device. */
    static int login() {
        // u.id is read only after addUser, and the auth code is built from it, so user 7 logs in
        // as "7" with "code7".
        State.User u = new State.User();
        u.nickName = "预约用户";
        SERVER.state.addUser(u);
        loginAs("" + u.id, "code" + u.id);
        return u.id;
    }

    static AppointApi.Appointment appointment(int userId, String date) {
        // Holds the state's lock so that drawing the next id and inserting the record happen as
        // one step for any other code that locks the state.
        synchronized (SERVER.state) {
            AppointApi.Appointment a = new AppointApi.Appointment();
            a.idAppointment = SERVER.state.nextId("appointment");
            a.userId = userId;
            a.appointmentDate = date;
            appointments().put(a.idAppointment, a);
            return a;
        }
    }

    static AppointApi.Card card(int userId, String number, String hospital) {
        synchronized (SERVER.state) {
            AppointApi.Card k = new AppointApi.Card();
            k.idPatientCard = SERVER.state.nextId("patientcard");
            k.userId = userId;
            k.patientCardNum = number;
            k.hospitalName = hospital;
            k.hospitalPhone = "028-12345678";
            // Uses the same patientcards store that cards() returns; every card gets the same
            // hospital phone.
            SERVER.state.extra("patientcards", AppointApi.Cards.class).put(k.idPatientCard, k);
            return k;
        }
    }

    static AppointApi.Doctor doctor(int card, String name) {
        synchronized (SERVER.state) {
            AppointApi.Doctor d = new AppointApi.Doctor();
            d.idDoctors = SERVER.state.nextId("doctor");
            d.idPatientCard = card;
            d.doctorName = name;
            d.doctorDepartment = "内科";
            // Every doctor gets the same department and level; only the card and the name vary.
            d.doctorLevel = 2;
            doctors().put(d.idDoctors, d);
            return d;
        }
    }

    /** The appointment as the list leaves it in the cache when a row is opened. */
    static void cached(AppointApi.Appointment ap) {
        // Stores the server's JSON for this appointment, as a string, under the Appointment key.
        ACache.get(RuntimeEnvironment.getApplication()).put("Appointment",
                AppointApi.appointmentJson(SERVER.state, ap.idAppointment).toString());
    }

    static AppointApi.Appointments appointments() {
        return SERVER.state.extra("appointments", AppointApi.Appointments.class);
    }

    static AppointApi.Doctors doctors() {
        return SERVER.state.extra("doctors", AppointApi.Doctors.class);
    }

    static AppointApi.Cards cards() {
        return SERVER.state.extra("patientcards", AppointApi.Cards.class);
    }

    /**
     * Builds an explicit intent for cls with the extras and opens it like any other intent.
     */
    static <T extends Activity> T open(Class<T> cls, Bundle extras) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.putExtras(extras);
        return open(i, cls);
    }

    /** Starts the screen that an intent (e.g. one the app started) names. */
    static <T extends Activity> T open(Intent i, Class<T> cls) throws Exception {
        T a = Robolectric.buildActivity(cls, i).setup().get();
        // 200 ms of settling lets requests sent while the screen is created and resumed come back
        // before the caller looks at it.
        settle(200);
        return a;
    }

    static Bundle extras(Object... keyValues) {
        Bundle b = new Bundle();
        // Arguments come in key and value pairs: extras("id", 5, "edit", true, "name", "x") puts
        // an int, a boolean and a string; any other value is cast to String.
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Integer) b.putInt((String) keyValues[i], (Integer) v);
            else if (v instanceof Boolean) b.putBoolean((String) keyValues[i], (Boolean) v);
            else b.putString((String) keyValues[i], (String) v);
        }
        return b;
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent started(Activity a, Class<?> cls) {
        // Reading the intent consumes it, so a second call checks the screen started after this
        // one.
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + i);
        }
        return i;
    }

    /** Texts of all dialogs shown so far that still show (toasts, confirmations, lists). */
    static String dialogs() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, and collect also adds ListView rows straight from
            // the adapter, so rows not laid out on screen are read too.
            if (d.isShowing()) collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(lv.getAdapter().getItem(i)).append(" | ");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Taps the row of the newest dialog's list whose text is the given one. */
    static void pick(String text) {
        // Uses the first ListView in the newest dialog and compares each adapter item itself with
        // equals, so only items that are strings equal to text match; the first match is clicked
        // with a freshly built row view.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = find(d.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (text.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Clicks the view of the newest dialog that shows the given text. */
    static void press(String text) {
        // The whole text must match exactly, and Buttons count because they are TextViews; the
        // error message lists what the showing dialogs do contain.
        View v = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in " + dialogs());
        v.performClick();
    }

    /**
     * Depth first with children in order; the first match wins, which may be v itself.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(View v, Class<V> cls) {
        // Same depth-first search, by type; returns the first instance found, possibly v itself,
        // or null.
        if (cls.isInstance(v)) return (V) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        return null;
    }

    /** A list row as the list shows it (position counts the list's header rows). */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    static void tap(ListView lv, int position) {
        // The row is built from the adapter rather than taken from the screen, so positions off
        // screen can be tapped too.
        lv.performItemClick(row(lv, position), position, position);
    }

    static void longPress(ListView lv, int position) {
        AdapterView.OnItemLongClickListener l = lv.getOnItemLongClickListener();
        // Calls the long-click listener directly instead of simulating a touch, so the row need
        // not be laid out; the listener's return value is ignored.
        l.onItemLongClick(lv, row(lv, position), position, position);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lets delayed work (the screens' 2-3 s closing delays) run. */
    static void later(int seconds) throws Exception {
        // idleFor moves the paused looper's clock forward, running messages posted with delays up
        // to that many seconds; the settle afterwards handles any work those messages post.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle(100);
    }
}
