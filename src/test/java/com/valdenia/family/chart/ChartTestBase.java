/*
 * Builds the helpers the chart tests share: login puts a user on the server and signs the device
 * in, open starts a chart screen for a user id, and the dialog helpers drive the record sheet
 * through its views. A sheet is reached through add, its rows are set with pick or time, and it is
 * finished with save. Each step reads the newest dialog shown, so the calls must run in that
 * order. Server readings are read and written under the lock on SERVER.state.
 */
package com.valdenia.family.chart;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.db.chart.view.LineChartView;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jp.wheelview.WheelView;
import com.valdenia.family.AppTest;
import com.valdenia.family.R;
import com.valdenia.family.util.SharePreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ChartApi;
import stubserver.State;

/** Helpers for the chart screens: a logged-in user, opening a chart, filling the record sheet. */
public abstract class ChartTestBase extends AppTest {
    /**
     * Wheel view ids in on-screen order. wheels pairs the i-th position with the i-th id, so a
     * dialog takes at most six positions and a seventh throws ArrayIndexOutOfBoundsException.
     */
    static final int[] WHEELS = {R.id.wheel_view1, R.id.wheel_view2, R.id.wheel_view3,
            R.id.wheel_view4, R.id.wheel_view5, R.id.wheel_view6};

    /** A user on the server, logged in on the device (height 170 cm). */
    static String login() {
        // The id is read after addUser, and the login code, the local height and the returned
        // string all follow from this user; for example, id 7 logs in with "code7" and returns
        // "7".
        State.User u = new State.User();
        u.nickName = "测试";
        u.height = 170;
        SERVER.state.addUser(u);
        loginAs("" + u.id, "code" + u.id);
        new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "").setHeight("170");
        return "" + u.id;
    }

    /**
     * Passes userId and isOwner as extras and runs the activity through setup. It then settles for
     * 300 before returning, so the caller inspects the screen after its first load; the generic
     * type saves callers a cast.
     */
    static <T extends Activity> T open(Class<T> cls, String userId, boolean isOwner) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.putExtra("userId", userId);
        i.putExtra("isOwner", isOwner);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        settle(300);
        return a;
    }

    /** The server's readings of one kind for a user. */
    static List<JsonObject> server(String kind, String userId) {
        // Matches on userId compared as a string, so a numeric 12 stored by serverHas matches the
        // id "12" that login returns. It iterates under the same SERVER.state lock that serverHas
        // takes.
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (SERVER.state) {
            for (JsonObject r : ChartApi.readings(SERVER.state, kind)) {
                if (r.get("userId").getAsString().equals(userId)) out.add(r);
            }
        }
        return out;
    }

    /** Puts a reading on the server as if uploaded from another device at updateDate. */
    static void serverHas(String kind, String userId, String createDate, String updateDate, String... keyValues) {
        // keyValues are name/value pairs read two at a time, so an odd count throws
        // ArrayIndexOutOfBoundsException at the missing value. userId is stored as a number, so a
        // non-numeric id throws NumberFormatException.
        JsonObject o = new JsonObject();
        o.addProperty("userId", Integer.parseInt(userId));
        o.addProperty("createDate", createDate);
        o.addProperty("updateDate", updateDate);
        for (int i = 0; i < keyValues.length; i += 2) o.add(keyValues[i], ChartApi.value(new JsonPrimitive(keyValues[i + 1])));
        synchronized (SERVER.state) {
            ChartApi.readings(SERVER.state, kind).add(o);
        }
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the add button and returns the dialog it opens. */
    static Dialog add(Activity a) {
        // Every sheet starts from this button, and the dialog it opens is picked up as the latest
        // dialog shown.
        a.findViewById(R.id.iv_cahrt_addrecord).performClick();
        return latest();
    }

    static LinearLayout rows(Dialog sheet) {
        return (LinearLayout) sheet.findViewById(R.id.lLayout_content);
    }

    /** Turns the wheels of a wheel dialog to the given positions and confirms. */
    static void wheels(Dialog wheel, int... positions) {
        // setDefault places each wheel directly, and tapping the confirm view hands those
        // positions to the screen. Wheels beyond the positions given keep their starting position.
        for (int i = 0; i < positions.length; i++) ((WheelView) wheel.findViewById(WHEELS[i])).setDefault(positions[i]);
        wheel.findViewById(R.id.tv_item_ok).performClick();
    }

    /** Taps a sheet row (0-based) that opens wheels, turns them and confirms. */
    static void pick(Dialog sheet, int row, int... positions) {
        // The row's click opens the wheel dialog, which then is the latest dialog, so it must be
        // read right after the click.
        rows(sheet).getChildAt(row).performClick();
        wheels(latest(), positions);
    }

    /** Taps a sheet row that opens a time picker and sets the time. */
    static void time(Dialog sheet, int row, int hour, int minute) {
        rows(sheet).getChildAt(row).performClick();
        // The cast throws ClassCastException if the row opens anything but a time picker. The
        // positive button commits the time as a user would.
        TimePickerDialog d = (TimePickerDialog) latest();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void save(Dialog sheet) {
        // Save is taken to be the sheet's last row, so a row added after it would turn this tap
        // into something else.
        LinearLayout rows = rows(sheet);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
    }

    /** The chart currently drawn on a chart screen. */
    static LineChartView chart(Activity a) {
        // The chart is taken to be the third child of ll_chart; a change to that layout breaks
        // this cast.
        return (LineChartView) ((ViewGroup) a.findViewById(R.id.ll_chart)).getChildAt(2);
    }
}
