/*
 * Checks the family health feed on the dynamic tab: only readings by members of the user's family
 * appear, grouped under date headers with the newest date first. Tapping a reading starts that
 * member's chart screen, with isOwner true only for the user's own reading. Once the member has
 * left the family, the tap starts nothing and shows a dialog instead.
 */
package com.valdenia.family.family;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.chart.activity.BloodPressureChartActivity;
import com.valdenia.family.activity.personinfo.chart.activity.WeightChartActivity;
import com.valdenia.family.activity.personinfo.main.MainActivity;

import org.junit.Test;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: the family's health-record feed, and opening a member's chart after the same-family check. */
public class HealthFeedTest extends FamilyTestBase {

    private static JsonObject reading(String... kv) {
        JsonObject o = new JsonObject();
        // Values are stored as JSON numbers. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-numeric value throws NumberFormatException.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], Double.parseDouble(kv[i + 1]));
        return o;
    }

    /** Taps the feed row at a position of the grouped list (0 = first date header). */
    private static Intent tap(MainActivity a, int row) throws Exception {
        // The rows live in the ListView inside the pull-to-refresh wrapper, so clicks go to that
        // inner list.
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
        // Position and id are both row + 1, one past the grouped-list index, and null is passed as
        // the clicked view.
        lv.performItemClick(null, row + 1, row + 1);
        settle(500);
        // Null when the tap started no activity, which the last assertion relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void feedShowsFamilyReadingsAndOpensCharts() throws Exception {
        State.User me = user("吴爸爸", 0);
        State.User mum = user("吴妈妈", 0);
        State.User stranger = user("路人", 0);
        State.Family f = family("吴家", me, mum);
        SERVER.state.addHealthRecord(mum.id, 1, "2026-03-02 08:30:00",
                reading("highPressure", "135", "lowPressure", "85", "pulse", "72", "conditions", "1"));
        SERVER.state.addHealthRecord(me.id, 6, "2026-03-01 07:00:00", reading("weight", "70.5", "bmi", "22.1"));
        // The stranger shares no family with me, so this reading must stay out of the feed.
        SERVER.state.addHealthRecord(stranger.id, 6, "2026-03-02 09:00:00", reading("weight", "99", "bmi", "30"));
        login(me);
        MainActivity a = openMain();
        a.findViewById(R.id.dynamic).performClick();
        settle(800);
        String screen = screenText(a);
        assertTrue(screen, screen.contains("2026-03-02") && screen.contains("吴妈妈") && screen.contains("135/85"));
        assertTrue(screen, screen.contains("吴爸爸") && screen.contains("70.5"));
        assertFalse(screen, screen.contains("路人"));

        // Rows run header, mum's reading, header, own reading, because the later date comes first.
        // So row 1 is mum's pressure reading and row 3 is the user's weight.
        Intent chart = tap(a, 1);
        assertEquals(BloodPressureChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("" + mum.id, chart.getStringExtra("userId"));
        assertFalse(chart.getBooleanExtra("isOwner", true));
        chart = tap(a, 3);
        assertEquals(WeightChartActivity.class.getName(), chart.getComponent().getClassName());
        assertTrue(chart.getBooleanExtra("isOwner", false));

        synchronized (SERVER.state) {
            // The feed still lists her reading, so the refusal below can only come from a
            // membership check made when the row is tapped.
            f.members.remove(f.member(mum.id));
        }
        assertNull(tap(a, 1));
        assertTrue(dialogsText().contains("该成员和您不在一个家庭，无法为您显示成员信息"));
    }
}
