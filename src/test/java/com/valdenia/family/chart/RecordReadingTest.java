/*
 * Runs one recording scenario per reading kind. Each parameter row pairs a kind with its chart
 * screen, a Fill that drives the sheet or wheel dialog, the text the screen must show and the
 * key=value pairs the server must hold. recordsReading logs in as owner, opens the screen, fills
 * it and waits for the upload. It then checks the screen text, the chart's single point, the
 * server reading and one feed entry.
 */
package com.valdenia.family.chart;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.JsonObject;
import com.valdenia.family.activity.personinfo.chart.activity.BloodPressureChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.BloodSugarsChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.MoodChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.SleepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.StepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.WeightChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 36: the owner records one reading of each kind with the add button and the wheel pickers;
 * the latest-reading panel and the chart show it, and it is uploaded to the server and the family feed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RecordReadingTest extends ChartTestBase {

    /**
     * The entry steps differ per kind, so each row carries them as a lambda run against the opened
     * screen.
     */
    interface Fill {
        void fill(Activity a) throws Exception;
    }

    /**
     * The name pattern labels each run with its kind string.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        return Arrays.asList(new Object[][] {
            {"bloodpressure", BloodPressureChartActivity.class, (Fill) a -> {
                Dialog sheet = add(a);
                pick(sheet, 0, 40);          // 收缩压 130
                pick(sheet, 1, 40);          // 舒张压 100
                pick(sheet, 2, 40);          // 脉搏 80
                // Condition codes on the server are one more than the wheel position: position 0
                // here uploads conditions=1, position 1 for blood sugar gives 2, and position 4
                // for sleep gives 5.
                pick(sheet, 3, 0);           // 测量状态
                save(sheet);
            }, "130 | mmHg", "highPressure=130,lowPressure=100,pulse=80,conditions=1"},
            {"bloodsugars", BloodSugarsChartActivity.class, (Fill) a -> {
                Dialog sheet = add(a);
                // The expected uploads show the first wheel counting from 1 and the third giving
                // tenths, so 4, 0, 6 becomes 5.6 here and 69, 0, 5 becomes 70.5 for weight.
                pick(sheet, 0, 4, 0, 6);     // 5.6
                pick(sheet, 1, 1);           // 饭后
                save(sheet);
            }, "5.6 | mmol/L", "bloodSugarsValue=5.6,conditions=2"},
            {"weight", WeightChartActivity.class, (Fill) a -> {
                Dialog sheet = add(a);
                pick(sheet, 0, 69, 0, 5);    // 70.5 kg; body fat left out
                save(sheet);
            }, "70.5 | kg", "weight=70.5"},
            {"step", StepChartActivity.class, (Fill) a -> wheels(add(a), 0, 8, 0, 0, 0), "8000 | 步", "steps=8000"},
            {"sleep", SleepChartActivity.class, (Fill) a -> {
                Dialog sheet = add(a);
                // The sleep spans midnight: 23:00 to 06:30 is 7 hours 30 minutes, which the screen
                // must show. Row 2 is left untouched.
                time(sheet, 0, 23, 0);       // 入睡时间
                time(sheet, 1, 6, 30);       // 起床时间
                pick(sheet, 3, 4);           // 睡眠质量 很好
                save(sheet);
            }, "7小时30分钟", "startTime=23:00,wakeTime=06:30,conditions=5"},
            {"mood", MoodChartActivity.class, (Fill) a -> wheels(add(a), 3), "放松", "mood=3"},
        });
    }

    private final String kind;
    private final Class<? extends Activity> screen;
    private final Fill fill;
    private final String shown;
    private final String uploaded;

    public RecordReadingTest(String kind, Class<? extends Activity> screen, Fill fill, String shown, String uploaded) {
        this.kind = kind;
        this.screen = screen;
        this.fill = fill;
        this.shown = shown;
        this.uploaded = uploaded;
    }

    @Test
    public void recordsReading() throws Exception {
        final String me = login();
        Activity a = open(screen, me, true);
        fill.fill(a);
        // The upload is asynchronous, so the test polls until a reading appears and then settles
        // for 200 so the screen can redraw.
        waitFor(() -> !server(kind, me).isEmpty());
        settle(200);

        // The screen text is the failure message, so a mismatch shows what was drawn.
        assertTrue(screenText(a), screenText(a).contains(shown));
        // An empty chart maps to 0 instead of throwing on get(0), so the assertion fails with a
        // count; otherwise the first data set must hold exactly one point.
        assertEquals(1, chart(a).getData().size() == 0 ? 0 : chart(a).getData().get(0).size());
        List<JsonObject> onServer = server(kind, me);
        assertEquals(1, onServer.size());
        // Each "key=value" pair is compared through getAsString, so the server value must print
        // exactly as written; for example, "70.5" must not come back as "70.50".
        for (String kv : uploaded.split(",")) {
            String[] p = kv.split("=");
            assertEquals(kv, p[1], onServer.get(0).get(p[0]).getAsString());
        }
        int inFeed = 0;
        synchronized (SERVER.state) {
            // Counts only this user's feed entries, and exactly one shows the reading was posted
            // once.
            for (State.HealthRecord r : SERVER.state.healthFeed) if (("" + r.userId).equals(me)) inFeed++;
        }
        assertEquals("the family feed shows it", 1, inFeed);
    }
}
