/*
 * Drives the appointment list screen against the stub server: paging, the offline cache, deleting
 * rows, changing a row's status and calling from a row. Each test logs in, seeds appointments
 * through the base helpers, opens the list and waits on the wrapped adapter's cachList. Index 0 of
 * cachList is the sample row, and the server appointments follow, newest first. The list view
 * carries a header, so a list position is always one more than the cachList index: position 2 is
 * cachList.get(1). Offline checks clear the shadowed active network and reopen the screen to read
 * what the activity kept.
 */
package com.valdenia.family.appoint;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.AppointmentActivity;
import com.valdenia.family.activity.personinfo.appointment.PreparationActivity;
import com.valdenia.family.adapter.PreparedAdapter;
import com.valdenia.family.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.AppointApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 40-42 and 59: the appointment list (PreparationActivity) and its rows. */
public class AppointmentListTest extends AppointTestBase {

    /**
     * Each call builds a fresh activity with isOwner true and isLogin false, which is how the
     * reopen and offline checks see saved state.
     */
    static PreparationActivity list() throws Exception {
        return open(PreparationActivity.class, extras("isOwner", true, "isLogin", false));
    }

    static PreparedAdapter adapter(PreparationActivity a) {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the
        // PreparedAdapter is reached through getWrappedAdapter, and both casts depend on that
        // header being there.
        return (PreparedAdapter) ((android.widget.HeaderViewListAdapter) lv(a).getAdapter()).getWrappedAdapter();
    }

    static ListView lv(PreparationActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.refresh_list_prepared)).getRefreshableView();
    }

    @Test
    public void job40_browsePagesAndOfflineCache() throws Exception {
        int uid = login();
        for (int day = 1; day <= 12; day++) appointment(uid, String.format("2030-01-%02d 09:30:00", day));
        final PreparationActivity a = list();
        // Twelve appointments give a first page of 11 rows: the sample plus ten appointments, with
        // the 12th, the newest, shown on screen.
        waitFor(() -> adapter(a).cachList.size() == 11);
        String screen = screenText(a);
        assertTrue(screen, screen.contains("成都中医药大学附属医院") && screen.contains("2030-01-12") && screen.contains("09:30"));
        // pulling up loads page 2
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.refresh_list_prepared);
        // The refresh listener is a private field of PullToRefreshBase, so it is read by
        // reflection and called directly instead of simulating a drag.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
        // Page two adds the two remaining appointments, so 11 + 2 = 13, and the oldest, dated the
        // 1st, lands last at index 12.
        waitFor(() -> adapter(a).cachList.size() == 13);
        assertEquals("2030-01-01", adapter(a).cachList.get(12).getDate());
        // offline: the sample and the last page received
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreparationActivity offline = list();
        // 3 is the sample plus page two's two rows, so the rows of page one are not in the offline
        // cache.
        assertEquals(3, adapter(offline).cachList.size());
        // a row opens the appointment screen
        tap(lv(a), 2);
        // Because of the header, tapping position 2 picks cachList index 1, and the started intent
        // must carry that entry's idAppointment.
        Intent i = started(a, AppointmentActivity.class);
        assertEquals(adapter(a).cachList.get(1).getIdAppointment(), i.getIntExtra("idAppointment", 0));
    }

    @Test
    public void job41_deleteAnAppointmentAndTheSample() throws Exception {
        int uid = login();
        AppointApi.Appointment ap = appointment(uid, "2030-02-01 08:00:00");
        final PreparationActivity a = list();
        // Two rows: the sample at index 0 and the seeded appointment at index 1.
        waitFor(() -> adapter(a).cachList.size() == 2);
        longPress(lv(a), 2);
        press("删除");
        waitFor(() -> adapter(a).cachList.size() == 1);
        // Deleting a real row goes through the server, which marks the stub appointment DELETED,
        // and the adapter shrinks only after that.
        assertEquals(AppointApi.DELETED, ap.appointmentStatus);
        assertTrue(dialogs().contains("删除成功"));
        // the sample goes without a request and stays gone
        longPress(lv(a), 1);
        // Position 1 now holds the sample at index 0, and the size is checked with no wait because
        // its delete makes no request and only sets the preference flag.
        press("删除");
        assertEquals(0, adapter(a).cachList.size());
        assertTrue(SharePreferenceUtil.getBoolean(a, "prapare_isDelete", false));
        // A fresh screen reads the flag and shows the empty-list message instead of the sample.
        PreparationActivity again = list();
        waitFor(() -> screenText(again).contains("暂无预约记录"));
        // offline, the deleted row stays gone
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Zero rows, so the offline cache also follows the preference flag rather than bringing
        // the sample back.
        assertEquals(0, adapter(list()).cachList.size());
    }

    @Test
    public void job42_changeStatusFromTheList() throws Exception {
        int uid = login();
        AppointApi.Appointment ap = appointment(uid, "2031-03-03 10:00:00");
        final PreparationActivity a = list();
        waitFor(() -> adapter(a).cachList.size() == 2);
        // a future visit cannot be overdue
        row(lv(a), 2).findViewById(R.id.appiontment_status).performClick();
        // The visit is dated 2031, so the overdue status is refused with a prompt to change the
        // date, and the stub status stays at 1.
        pick("已过期");
        assertTrue(dialogs().contains("请您先调整就诊日期"));
        assertEquals(1, ap.appointmentStatus);
        row(lv(a), 2).findViewById(R.id.appiontment_status).performClick();
        // Choosing the done status is sent to the server, which stores 3, redraws the row and
        // records a message of type 2 for this appointment.
        pick("完成");
        waitFor(() -> adapter(a).cachList.get(1).getAppointmentStatus() == 3);
        assertEquals(3, ap.appointmentStatus);
        assertTrue(screenText(a).contains("完成"));
        assertTrue(SERVER.state.messages.stream().anyMatch(m -> m.idAppointment == ap.idAppointment && m.type == 2));
    }

    @Test
    public void job59_callTheHospitalFromARow() throws Exception {
        int uid = login();
        AppointApi.Appointment ap = appointment(uid, "2030-04-04 10:00:00");
        // Linking a card gives the row its hospital name and gives the phone button a number to
        // call.
        ap.idPatientCard = card(uid, "A100", "四川省人民医院").idPatientCard;
        final PreparationActivity a = list();
        waitFor(() -> adapter(a).cachList.size() == 2);
        assertTrue(screenText(a).contains("四川省人民医院"));
        row(lv(a), 2).findViewById(R.id.appiontment_phone).performClick();
        assertTrue(dialogs().contains("您确定要拨打114吗？"));
        // Confirming starts an ACTION_CALL intent, which dials without a further step, and the
        // confirmation dialog must be closed afterwards.
        press("确定");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertFalse(dialogs().contains("您确定要拨打"));
    }
}
