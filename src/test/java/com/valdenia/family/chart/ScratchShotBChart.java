package com.valdenia.family.chart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.activity.*;
import com.valdenia.family.activity.personinfo.chart.timeline.ChartHistoryActivity;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.bean.*;
import com.valdenia.family.controller.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.valdenia.family.ScratchUtilB.shot;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShotBChart extends ChartTestBase {
    private static String ago(long hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }
    private void data(String me) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String[][] bps = {{"50", "120", "80"}, {"26", "150", "95"}, {"2", "125", "82"}};
        for (String[] r : bps) {
            BloodPerssureBean b = new BloodPerssureBean();
            b.setUser_id(me); b.setHighPressure(r[1]); b.setLowPressure(r[2]); b.setPulse("70"); b.setCondition("静息");
            b.setStatus(1); b.setCreate_date(ago(Long.parseLong(r[0]))); b.setUpdate_date(ago(Long.parseLong(r[0])));
            new BloodPerssureContrlloer(app).addBloodPerssure(b);
        }
        String[][] bs = {{"30", "5.1"}, {"20", "5.4"}, {"3", "9.3"}};
        for (String[] r : bs) {
            BloodSugarsBean b = new BloodSugarsBean();
            b.setUser_id(me); b.setValue(r[1]); b.setCondition("空腹"); b.setStatus(1);
            b.setCreate_date(ago(Long.parseLong(r[0]))); b.setUpdate_date(ago(Long.parseLong(r[0])));
            new BloodSugarsContrlloer(app).addBloodSugar(b);
        }
        String[][] ws = {{"40", "60.5"}, {"20", "61.0"}, {"1", "62.0"}};
        for (String[] r : ws) {
            WeightBean b = new WeightBean();
            b.setUser_id(me); b.setData(r[1]); b.setStatus(1);
            b.setCreate_date(ago(Long.parseLong(r[0]))); b.setUpdate_date(ago(Long.parseLong(r[0])));
            new WeightContrlloer(app).addWeight(b);
        }
    }

    @Test
    public void index() throws Exception {
        String me = login();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        settle(500);
        home.findViewById(R.id.iv_action).performClick();
        settle(300);
        shot(home, "c_index");
    }

    @Test
    public void charts() throws Exception {
        String me = login();
        data(me);
        Class<?>[] cs = {BloodPressureChartActivity.class, BloodSugarsChartActivity.class, WeightChartActivity.class,
                StepChartActivity.class, SleepChartActivity.class, MoodChartActivity.class};
        for (Class<?> c : cs) {
            @SuppressWarnings("unchecked") Activity a = open((Class<Activity>) c, me, true);
            settle(300);
            String n = c.getSimpleName().replace("ChartActivity", "");
            shot(a, "c_" + n);
            try {
                Dialog sheet = add(a);
                shot(sheet, "c_" + n + "_add");
                if (sheet != null && sheet.findViewById(R.id.lLayout_content) != null) {
                    rows(sheet).getChildAt(0).performClick();
                    shot(latest(), "c_" + n + "_add_row0");
                }
            } catch (Throwable t) { System.out.println("SHOTFAIL add " + n + " " + t); }
        }
    }

    @Test
    public void rangesAndHistory() throws Exception {
        String me = login();
        data(me);
        Activity a = open(WeightChartActivity.class, me, true);
        a.findViewById(R.id.tv_datatype2).performClick(); settle(100);
        shot(a, "c_weight_week");
        a.findViewById(R.id.tv_datatype3).performClick(); settle(100);
        shot(a, "c_weight_month");
        Activity b = open(BloodSugarsChartActivity.class, me, true);
        b.findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(b).getNextStartedActivity();
        Activity h = Robolectric.buildActivity(ChartHistoryActivity.class, next).setup().get();
        settle(200);
        shot(h, "c_history");
    }

    @Test
    public void member() throws Exception {
        Activity a = open(SleepChartActivity.class, "0", true);
        a.findViewById(R.id.iv_cahrt_addrecord).performClick();
        shot(latest(), "c_needlogin");
    }
}
