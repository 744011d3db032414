/*
 * Checks the health chart screens. It covers drawing the blood pressure trend and grading the
 * latest reading, switching a weight chart's range and syncing readings both ways with the stub
 * server. It also covers the day-grouped history, the entry sheet's checks, the login and member
 * limits, and the rule of one sleep reading per day. Readings are seeded either into the local
 * database through the controllers with status 1, or onto the stub with serverHas. Tests then read
 * the chart's data sets, the joined screen text and the local history status, where 0 marks a
 * reading not yet uploaded and 1 a reading that is. Network loss is simulated by clearing the
 * shadowed active network.
 */
package com.valdenia.family.chart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.db.chart.model.ChartSet;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.activity.BloodPressureChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.BloodSugarsChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.SleepChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.WeightChartActivity;
import com.valdenia.family.activity.personinfo.chart.timeline.ChartHistoryActivity;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.bean.BaseBean;
import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.bean.WeightBean;
import com.valdenia.family.controller.BloodPerssureContrlloer;
import com.valdenia.family.controller.BloodSugarsContrlloer;
import com.valdenia.family.controller.Contrlloer;
import com.valdenia.family.controller.WeightContrlloer;
import com.valdenia.family.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 34, 35, 37, 38 and 39 of the chart screens, and the checks their sheets make. */
public class ChartJobsTest extends ChartTestBase {
    /**
     * The Robolectric application context, shared by the controllers and the connectivity service
     * lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static String ago(long hours) {
        // Formats the current time minus the given hours in the stored date format. For example,
        // ago(26) is 93,600,000 ms back, so seeded readings keep their order relative to now.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    private void bp(String me, String date, String high, String low) {
        // Writes a reading straight to the local database with status 1, the value job37 shows for
        // uploaded readings, and with a fixed pulse and condition.
        BloodPerssureBean b = new BloodPerssureBean();
        b.setUser_id(me);
        b.setHighPressure(high);
        b.setLowPressure(low);
        b.setPulse("70");
        b.setCondition("静息");
        b.setStatus(1);
        b.setCreate_date(date);
        b.setUpdate_date(date);
        new BloodPerssureContrlloer(app).addBloodPerssure(b);
    }

    /** Job 34: from the home page's indicator hub into the blood pressure trend and latest reading. */
    @Test
    public void job34_trendAndLatestReading() throws Exception {
        String me = login();
        bp(me, ago(50), "120", "80");
        bp(me, ago(26), "150", "95");
        bp(me, ago(2), "125", "82");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        settle(300);
        // The action icon opens the indicator hub, and its first head item starts the blood
        // pressure chart, which is then built from that intent.
        home.findViewById(R.id.iv_action).performClick();
        settle(100);
        home.findViewById(R.id.tv_main_head_1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BloodPressureChartActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(BloodPressureChartActivity.class, next).setup().get();
        settle(300);

        List<ChartSet> sets = chart(a).getData();
        // There are two sets, systolic and diastolic, with one point per reading, oldest first.
        // Index 1 of the first set is the 150 taken 26 hours ago, and index 2 of the second set is
        // the latest 82.
        assertEquals(2, sets.size());
        assertEquals(3, sets.get(0).size());
        assertEquals(150f, sets.get(0).getValue(1), 0);
        assertEquals(82f, sets.get(1).getValue(2), 0);
        String shown = screenText(a);
        assertTrue(shown, shown.contains("收缩压 | 舒张压"));
        // The summary shows the latest reading, 125/82, which is graded normal.
        assertTrue(shown, shown.contains("收缩压 | 125 | mmHg | 舒张压 | 82 | mmHg"));
        assertEquals("血压\n正常", ((TextView) a.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The most severe band wins: a systolic value of the mild bands does not hide a high diastolic one. */
    @Test
    public void latestReadingTakesTheMostSevereBand() throws Exception {
        String me = login();
        bp(me, ago(2), "135", "115");
        Activity a = open(BloodPressureChartActivity.class, me, true);
        // A systolic 135 alone would sit in a mild band, but the diastolic 115 reaches the severe
        // band, and the worse of the two is shown.
        assertEquals("重度\n高血压", ((TextView) a.findViewById(R.id.tv_status)).getText().toString());
    }

    /** A chart screen rebuilt after a configuration change shows each of its parts once. */
    @Test
    public void rebuiltChartShowsEachPartOnce() throws Exception {
        Intent i = new Intent(app, BloodSugarsChartActivity.class).putExtra("userId", login()).putExtra("isOwner", true);
        // recreate() tears the activity down and builds it again. Five fragments means the rebuild
        // did not add its parts on top of those the fragment manager restored.
        BloodSugarsChartActivity a = Robolectric.buildActivity(BloodSugarsChartActivity.class, i).setup().recreate().get();
        settle(300);
        assertEquals(5, a.getSupportFragmentManager().getFragments().size());
    }

    /** Job 35: the range picker redraws the weight chart for the last readings, the week and a month. */
    @Test
    public void job35_changeRange() throws Exception {
        String me = login();
        // months[1] is the month before the current one, as the left arrow later shows, and
        // months[2] the one before that; the two older readings fall on the 15th of those months.
        String[] months = DateUtil.getMonths();
        WeightContrlloer wc = new WeightContrlloer(app);
        String[][] rows = {{ago(1), "60.5"}, {months[1] + "-15 08:00:00", "62.0"}, {months[2] + "-15 08:00:00", "63.0"}};
        for (String[] r : rows) {
            WeightBean b = new WeightBean();
            b.setUser_id(me);
            b.setData(r[1]);
            b.setStatus(1);
            b.setCreate_date(r[0]);
            b.setUpdate_date(r[0]);
            wc.addWeight(b);
        }
        Activity a = open(WeightChartActivity.class, me, true);
        // The default range takes the latest readings, which here are all three.
        assertEquals(3, chart(a).getData().get(0).size());

        a.findViewById(R.id.tv_datatype2).performClick();         // 周视图
        settle(100);
        // The week range keeps only the reading from an hour ago, 60.5.
        assertEquals(1, chart(a).getData().get(0).size());
        assertEquals(60.5f, chart(a).getData().get(0).getValue(0), 0);

        a.findViewById(R.id.tv_datatype3).performClick();         // 月视图, this month
        a.findViewById(R.id.btn_chooseLeft).performClick();       // the month before
        settle(100);
        // One step left from this month shows months[1], with its single 62.0 reading labelled by
        // day.
        assertEquals(months[1], ((TextView) a.findViewById(R.id.tv_selectTime)).getText().toString());
        assertEquals(62.0f, chart(a).getData().get(0).getValue(0), 0);
        assertTrue(chart(a).getData().get(0).getLabel(0).endsWith("15日"));

        a.findViewById(R.id.tv_refresh).performClick();           // a redraw keeps the chosen month
        // A redraw that keeps the chosen month still shows 62.0.
        settle(500);
        assertEquals(62.0f, chart(a).getData().get(0).getValue(0), 0);
    }

    /** Job 37: a reading saved offline stays unsynced and goes up with the next one. */
    @Test
    public void job37_uploadUnsyncedReadings() throws Exception {
        String me = login();
        Activity a = open(BloodPressureChartActivity.class, me, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored for the second save.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog sheet = add(a);
        for (int row = 0; row < 4; row++) pick(sheet, row, 10);
        save(sheet);
        settle(300);
        // Saved offline, the reading stays local with status 0, and nothing reaches the stub.
        assertTrue(server("bloodpressure", me).isEmpty());
        assertEquals(0, new Contrlloer(app).findHistoryByType(2, me).get(0).getStatus());

        shadowOf(cm).setActiveNetworkInfo(online);
        sheet = add(a);
        for (int row = 0; row < 4; row++) pick(sheet, row, 20);
        save(sheet);
        // Back online, saving the second reading uploads both, so the stub holds 2 and every local
        // row turns to status 1.
        waitFor(() -> server("bloodpressure", me).size() == 2);
        settle(200);
        for (BaseBean b : new Contrlloer(app).findHistoryByType(2, me)) assertEquals(1, b.getStatus());
        assertTrue(dialogsText().contains("血压数据保存成功"));
    }

    /** Job 38: opening a chart pulls the readings the device lacks; the refresh icon pulls newer ones. */
    @Test
    public void job38_pullReadings() throws Exception {
        String me = login();
        // Only the stub has this reading, so opening the chart pulls it and stores it locally as
        // synced, with status 1.
        serverHas("bloodsugars", me, ago(30), "2020-01-01 10:00:00", "bloodSugarsValue", "6.2", "conditions", "1");
        Activity a = open(BloodSugarsChartActivity.class, me, true);
        waitFor(() -> screenText(a).contains("6.2 | mmol/L | 测量状态 | 空腹"));
        assertEquals(1, new Contrlloer(app).findHistoryByType(1, me).get(0).getStatus());

        serverHas("bloodsugars", me, ago(1), "2020-01-02 10:00:00", "bloodSugarsValue", "8.4", "conditions", "2");
        // The refresh icon pulls the newer reading, which gives two chart points and two local
        // readings.
        a.findViewById(R.id.tv_refresh).performClick();
        waitFor(() -> screenText(a).contains("8.4 | mmol/L | 测量状态 | 饭后"));
        assertEquals(2, chart(a).getData().get(0).size());
        assertEquals(2, new BloodSugarsContrlloer(app).findBloodSugarsByTimes(me, 10).size());
    }

    /** Job 39: tapping the chart opens the history, one header per day and a row per reading. */
    @Test
    public void job39_historyByDay() throws Exception {
        String me = login();
        // Both days fall in the previous month, with one reading on day1 and two on day2.
        String day1 = DateUtil.getMonths()[1] + "-10", day2 = DateUtil.getMonths()[1] + "-11";
        String[][] rows = {{day1 + " 07:30:00", "5.1"}, {day2 + " 07:10:00", "5.4"}, {day2 + " 19:45:00", "9.3"}};
        for (String[] r : rows) {
            BloodSugarsBean b = new BloodSugarsBean();
            b.setUser_id(me);
            b.setValue(r[1]);
            b.setCondition("空腹");
            b.setStatus(1);
            b.setCreate_date(r[0]);
            b.setUpdate_date(r[0]);
            new BloodSugarsContrlloer(app).addBloodSugar(b);
        }
        Activity a = open(BloodSugarsChartActivity.class, me, true);
        a.findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChartHistoryActivity.class.getName(), next.getComponent().getClassName());
        Activity h = Robolectric.buildActivity(ChartHistoryActivity.class, next).setup().get();
        settle(200);
        String shown = screenText(h);
        assertTrue(shown, shown.contains("单位：血糖（mmol/L）"));
        // The history runs newest first, so day2's header precedes its 19:45 row, and day2's 07:10
        // row precedes day1's header. Each row shows the time, value, condition and a grade label.
        assertTrue(shown, shown.indexOf(day2) < shown.indexOf("19:45 | 9.3 | 空腹 | 糖尿病"));
        assertTrue(shown, shown.indexOf("07:10 | 5.4") < shown.indexOf(day1));
        assertTrue(shown, shown.contains(day1 + " | 07:30 | 5.1 | 空腹 | 正常血糖"));
    }

    /** A sheet row left at 请选择 is refused, and nothing is stored or sent. */
    @Test
    public void unfinishedSheetIsRefused() throws Exception {
        String me = login();
        Activity a = open(BloodSugarsChartActivity.class, me, true);
        Dialog sheet = add(a);
        // With that row unset, the save is refused, the sheet stays open, and nothing is stored
        // locally or sent.
        pick(sheet, 0, 4, 0, 6);                                   // 测量状态 left unset
        save(sheet);
        settle(200);
        assertTrue(dialogsText().contains("您还有指标没有输入完成"));
        assertTrue(sheet.isShowing());
        assertTrue(new Contrlloer(app).findHistoryByType(1, me).isEmpty());
        assertTrue(server("bloodsugars", me).isEmpty());
    }

    /** Without a login the add button asks to log in instead of opening the sheet. */
    @Test
    public void addingNeedsLogin() throws Exception {
        // User id 0 means no login, and the dialog shown lacks the sheet's content layout, so it
        // is not the entry sheet.
        Activity a = open(SleepChartActivity.class, "0", true);
        a.findViewById(R.id.iv_cahrt_addrecord).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(shown.findViewById(R.id.lLayout_content) == null);
    }

    /** A member's chart, opened by the user who made the member, shows the member's readings but no add button. */
    @Test
    public void memberChartIsReadOnly() throws Exception {
        String me = login();
        stubserver.State.User m = new stubserver.State.User();
        // A member whose creator is the logged-in user, later opened with the owner flag false.
        m.create_by = Integer.parseInt(me);
        m.status = 2;
        SERVER.state.addUser(m);
        serverHas("weight", "" + m.id, ago(3), "2020-01-01 10:00:00", "weight", "48.5", "bmi", "19.2");
        Activity a = open(WeightChartActivity.class, "" + m.id, false);
        waitFor(() -> screenText(a).contains("48.5 | kg | 体脂率 | 无 | % | B   M  I | 19.2"));
        // The add button is missing from the layout, not merely hidden.
        assertTrue(a.findViewById(R.id.iv_cahrt_addrecord) == null);
    }

    /** A second sleep entry on the same day replaces the first: one sleep reading per day, charted in hours with its minutes. */
    @Test
    public void oneSleepReadingPerDay() throws Exception {
        String me = login();
        Activity a = open(SleepChartActivity.class, me, true);
        for (int hour : new int[] {22, 23}) {
            Dialog sheet = add(a);
            // Both entries end at 06:30 on the same day, the first starting at 22:00 and the
            // second at 23:00.
            time(sheet, 0, hour, 0);
            time(sheet, 1, 6, 30);
            pick(sheet, 3, 2);
            save(sheet);
            settle(300);
        }
        // The second entry replaces the first, leaving one local reading: 23:00 to 06:30 is 7 h 30
        // min, charted as 7.5, and the stub keeps the 23:00 start.
        assertEquals(1, new Contrlloer(app).findHistoryByType(6, me).size());
        assertTrue(screenText(a), screenText(a).contains("7小时30分钟"));
        assertEquals(7.5f, chart(a).getData().get(0).getValue(0), 0);
        waitFor(() -> server("sleep", me).size() == 1 && server("sleep", me).get(0).get("startTime").getAsString().equals("23:00"));
    }
}
