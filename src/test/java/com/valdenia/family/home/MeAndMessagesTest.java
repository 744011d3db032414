/*
 * Robolectric tests of the home page's unread badge, the message list, the Me tab and the feedback
 * screen. appointment writes a booking and its unread message straight into the stub server's
 * state, the way a real booking would. messagesOf and rows then read back what the server and the
 * list hold, so each step is checked on both sides. Most tests log in through loggedIn first; the
 * Me-tab test starts logged out and logs in partway through.
 */
package com.valdenia.family.home;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.AppointmentActivity;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.activity.personinfo.my.OpinionActivity;
import com.valdenia.family.activity.personinfo.user.ModifyPersonalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.Platform;
import stubserver.AppointApi;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-9: unread badge, appointment messages, the Me tab and feedback. */
public class MeAndMessagesTest extends HomeTestBase {

    /** An appointment of the user with its unread message, as booking makes it. */
    static int appointment(State.User u, String title, int status) {
        // The id comes from the server's counter, so it is unique within the run.
        AppointApi.Appointment a = new AppointApi.Appointment();
        a.idAppointment = SERVER.state.nextId("appointment");
        a.userId = u.id;
        // id % 9 + 1 gives a day from 1 to 9, so the day stays one digit after the fixed "0"; id
        // 10 gives 2027-01-02.
        a.appointmentDate = "2027-01-0" + (a.idAppointment % 9 + 1) + " 09:30:00";
        a.appointmentStatus = status;
        a.createDate = a.updateDate = State.now();
        // Stores the appointment in the server's appointments map and adds an unread message of
        // type 1 that points to it.
        SERVER.state.extra("appointments", AppointApi.Appointments.class).put(a.idAppointment, a);
        SERVER.state.addMessage(u.id, a.idAppointment, 1, title, "请按时前往。", a.appointmentDate);
        return a.idAppointment;
    }

    static int messagesOf(State.User u) {
        int n = 0;
        // Counts this user's messages on the server, read or not.
        for (State.Message m : SERVER.state.messages) n += m.userId == u.id ? 1 : 0;
        return n;
    }

    static int rows(ListView list) {
        // The list wraps its adapter in a header adapter, so only the wrapped adapter's count
        // gives the number of message rows.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void unreadBadgeShowsAndResetsOnTheMessagesTab() throws Exception {
        State.User u = loggedIn("pass123");
        appointment(u, "就诊预约", 1);
        appointment(u, "预约时间变更", 1);
        HomePageActivity home = open(HomePageActivity.class);
        TextView badge = (TextView) home.findViewById(R.id.tv_dynamic_news);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Two unread messages show as "2".
        assertEquals("2", badge.getText().toString());
        click(home, R.id.news);
        settle(300);
        // Opening the messages tab must hide the badge and mark each of the user's messages read
        // on the server.
        assertTrue(badge.getVisibility() != View.VISIBLE);
        for (State.Message m : SERVER.state.messages) if (m.userId == u.id) assertTrue(m.read);
    }

    @Test
    public void aHundredUnreadShowAs99Plus() throws Exception {
        State.User u = loggedIn("pass123");
        // With 100 unread messages the badge must show the capped text instead of the number.
        for (int i = 0; i < 100; i++) SERVER.state.addMessage(u.id, 0, 1, "就诊预约", "", "2027-01-01 09:00:00");
        HomePageActivity home = open(HomePageActivity.class);
        assertEquals("99+", ((TextView) home.findViewById(R.id.tv_dynamic_news)).getText().toString());
    }

    @Test
    public void messagesListOpenDeleteAndClearAll() throws Exception {
        State.User u = loggedIn("pass123");
        int first = appointment(u, "就诊预约", 1);
        appointment(u, "预约时间变更", 1);
        appointment(u, "就诊完成", 1);
        HomePageActivity home = open(HomePageActivity.class);
        click(home, R.id.news);
        settle(300);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.activity_main_message)).getRefreshableView();
        assertEquals(3, rows(list));
        assertTrue(screenText(home).contains("就诊完成"));

        // Rows start at position 1 with the newest message, so with three messages position 3 is
        // the one booked first.
        list.performItemClick(null, 3, 0);                                   // the oldest: the first booked
        settle(300);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first, open.getIntExtra("idAppointment", 0));

        // Long-pressing the newest row opens a dialog whose delete removes the message both on the
        // server and from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0); // the newest
        clickInDialog(R.id.tv_delete);
        assertEquals(2, messagesOf(u));
        assertEquals(2, rows(list));

        // Clear all has to be confirmed in a second dialog; afterwards the server holds none of
        // the user's messages and the empty view shows.
        click(home, R.id.tv_clear_all);
        clickInDialog(R.id.common_dialog_right);
        assertEquals(0, messagesOf(u));
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_homepage_no_data).getVisibility());
    }

    @Test
    public void deletedAppointmentIsNotOpened() throws Exception {
        State.User u = loggedIn("pass123");
        // An appointment with the deleted status must only show a notice when its message is
        // tapped, and must start no screen.
        appointment(u, "就诊预约", AppointApi.DELETED);
        HomePageActivity home = open(HomePageActivity.class);
        click(home, R.id.news);
        settle(300);
        ((PullToRefreshListView) home.findViewById(R.id.activity_main_message)).getRefreshableView()
                .performItemClick(null, 1, 0);
        settle(300);
        assertTrue(dialogsText().contains("预约信息已被刪除"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void meTabLoginFirstRecommendRateClearCacheAndLogOut() throws Exception {
        // Registers a store app for the market link, so the rate action resolves and its started
        // intent can be checked.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valdenia.family"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        HomePageActivity home = open(HomePageActivity.class);
        click(home, R.id.me);
        assertTrue(screenText(home).contains("登录"));
        // While logged out, the profile row opens the login dialog instead of a screen.
        click(home, R.id.llv_me_person_info);                                // logged out: the login dialog
        assertTrue(dialogsText().contains("手机动态密码登录"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        click(home, R.id.llv_me_person_reference);
        clickInDialog(R.id.share_sheet_qq);
        // The recommendation is shared under the app's fixed title.
        assertEquals("必顾健康", Platform.getLastShareParams().getTitle());

        click(home, R.id.llv_me_person_good);
        assertEquals("market://details?id=com.valdenia.family",
                shadowOf(home).getNextStartedActivity().getData().toString());

        click(home, R.id.rl_set_clear);
        clickInDialog(R.id.tv_delete);
        assertTrue(dialogsText().contains("缓存已清除"));

        State.User u = loggedIn("pass123");
        click(home, R.id.me);
        assertTrue(screenText(home).contains(u.nickName));
        click(home, R.id.llv_me_person_info);
        assertEquals(ModifyPersonalActivity.class.getName(), next(home));
        // Sets an alias and tags here, so logging out has to clear both.
        cn.jpush.android.api.JPushInterface.setAlias(home, "" + u.id);
        cn.jpush.android.api.JPushInterface.setTags(home, java.util.Collections.singleton("" + u.id));
        click(home, R.id.tv_person_loginout);
        assertEquals("", sp().getUserId());
        assertEquals(null, cn.jpush.android.api.JPushInterface.getAlias(home));
        assertTrue(cn.jpush.android.api.JPushInterface.getTags(home).isEmpty());
        assertFalse(screenText(home).contains(u.nickName));
        assertEquals(View.GONE, home.findViewById(R.id.tv_person_loginout).getVisibility());
    }

    @Test
    public void feedbackFromTheMeTabReachesTheServer() throws Exception {
        State.User u = loggedIn("pass123");
        HomePageActivity home = open(HomePageActivity.class);
        click(home, R.id.me);
        click(home, R.id.llv_me_person_option);
        assertEquals(OpinionActivity.class.getName(), next(home));
        OpinionActivity opinion = open(OpinionActivity.class);
        assertFalse(opinion.findViewById(R.id.my_opinion_finish).isEnabled());
        // Spaces alone keep the submit button disabled.
        type(opinion, R.id.et_opinion_info, "   ");
        assertFalse(opinion.findViewById(R.id.my_opinion_finish).isEnabled());
        ((EditText) opinion.findViewById(R.id.et_opinion_info)).setText("希望增加用药提醒");
        click(opinion, R.id.my_opinion_finish);
        waitFor(() -> dialogsText().contains("提交成功"));
        com.google.gson.JsonObject f = SERVER.state.feedback.get(SERVER.state.feedback.size() - 1);
        assertEquals("希望增加用药提醒", f.get("context").getAsString());
        assertEquals(String.valueOf(u.id), f.get("userId").getAsString());
        // Runs the main looper two seconds ahead, so the delayed close after the success dialog
        // takes place.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(opinion.isFinishing());
    }
}
