package com.valdenia.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import com.valdenia.family.activity.personinfo.main.*;
import com.valdenia.family.activity.personinfo.main.report.MedicalreportActivity;
import com.valdenia.family.activity.personinfo.my.*;
import com.valdenia.family.activity.personinfo.riskprofile.RiskActivity;
import com.valdenia.family.activity.personinfo.user.*;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubserver.State;
import stubserver.AppointApi;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShotA extends AppTest {
    static void shotView(View v, String name, boolean exact) {
        try {
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, exact ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            int h = Math.max(1, v.getMeasuredHeight());
            v.layout(0, 0, 720, h);
            Bitmap b = Bitmap.createBitmap(720, h, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff808080);
            v.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("/tmp/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        } catch (Throwable t) { System.out.println("SHOTFAIL " + name + " " + t); t.printStackTrace(System.out); }
    }
    static void shot(Activity a, String name) { shotView(a.getWindow().getDecorView(), name, true); }
    static void shotDialog(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) { System.out.println("SHOTFAIL nodialog " + name); return; }
        shotView(d.getWindow().getDecorView(), name, false);
    }
    static SharePreferenceUtil sp() { return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), ""); }
    static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
        i.setClass(RuntimeEnvironment.getApplication(), c);
        T a = Robolectric.buildActivity(c, i).setup().get();
        settle(500);
        return a;
    }
    static void click(Activity a, int id) throws Exception { a.findViewById(id).performClick(); settle(400); }
    interface R0 { void run() throws Exception; }
    static void step(String n, R0 r) { try { r.run(); } catch (Throwable t) { System.out.println("STEPFAIL " + n + " " + t); t.printStackTrace(System.out); } }

    static State.User user(String nick, int status, int createBy) {
        State.User u = new State.User();
        u.phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        u.password = DataUtil.md5_32("pass123");
        u.nickName = nick; u.status = status; u.create_by = createBy; u.gender = 1; u.height = 170; u.birthday = "1980-05-06 00:00:00";
        return SERVER.state.addUser(u);
    }
    static void login(State.User u) { loginAs("" + u.id, "code" + u.id); sp().setUserName(u.nickName); sp().setUserPhone(u.phone); }
    static State.Family family(String name, State.User... ms) {
        synchronized (SERVER.state) {
            State.Family f = new State.Family();
            f.id = SERVER.state.nextId("family"); f.familyName = name; f.familyCode = SERVER.state.newInviteCode();
            f.createDate = State.now(); f.updateDate = f.createDate;
            for (int i = 0; i < ms.length; i++) { State.Member m = new State.Member(); m.userId = ms[i].id; m.isOwner = i == 0 ? 1 : 0; f.members.add(m); }
            SERVER.state.families.put(f.id, f);
            return f;
        }
    }

    @Test
    public void home() throws Exception {
        step("splash", () -> { SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get(); shot(s, "h01-splash"); });
        step("tutorial", () -> {
            ThetutorialActivity t = open(ThetutorialActivity.class, new Intent());
            android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) t.findViewById(R.id.thetutorial);
            for (int i = 0; i < 4; i++) { vp.setCurrentItem(i, false); settle(100); shot(t, "h02-tutorial" + i); }
        });
        sp().setIsFristLogin(false);
        SERVER.state.version().addProperty("versionNum", "1.1");
        sp().setVersionInfo(SERVER.state.version().toString());
        step("home", () -> {
            HomePageActivity h = open(HomePageActivity.class, new Intent());
            settle(1500);
            shotDialog("h03-versiondialog");
            ShadowDialog.getLatestDialog().dismiss();
            shot(h, "h04-home");
            click(h, R.id.me); shot(h, "h05-me-out");
            click(h, R.id.llv_me_person_reference); shotDialog("h06-sharesheet"); ShadowDialog.getLatestDialog().dismiss();
            click(h, R.id.roundImageView); shotDialog("h07-logindialog"); ShadowDialog.getLatestDialog().dismiss();
            click(h, R.id.rl_set_clear); shotDialog("h07b-clear"); ShadowDialog.getLatestDialog().dismiss();
            click(h, R.id.home); settle(300);
            android.widget.ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) h.findViewById(R.id.article_list)).getRefreshableView();
            lv.performItemClick(null, 2, 0); settle(800);
            shot(h, "h08-reader");
        });
        SERVER.state.version().addProperty("versionNum", "1.0");
        sp().setVersionInfo(SERVER.state.version().toString());
        step("messages", () -> {
            State.User u = user("张三", 1, 0); login(u);
            for (int k = 0; k < 3; k++) {
                AppointApi.Appointment a = new AppointApi.Appointment();
                a.idAppointment = SERVER.state.nextId("appointment"); a.userId = u.id;
                a.appointmentDate = "2027-01-0" + (k + 1) + " 09:30:00"; a.appointmentStatus = 1; a.createDate = a.updateDate = State.now();
                SERVER.state.extra("appointments", AppointApi.Appointments.class).put(a.idAppointment, a);
                SERVER.state.addMessage(u.id, a.idAppointment, 1, k == 0 ? "就诊预约" : "预约时间变更", "请按时前往。", a.appointmentDate);
            }
            HomePageActivity h = open(HomePageActivity.class, new Intent());
            settle(800);
            shot(h, "h09-home-badge");
            click(h, R.id.news); settle(800); shot(h, "h10-messages");
            android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) h.findViewById(R.id.activity_main_message)).getRefreshableView();
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0); settle(200); shotDialog("h11-msgdelete"); ShadowDialog.getLatestDialog().dismiss();
            click(h, R.id.tv_clear_all); shotDialog("h12-clearall"); ShadowDialog.getLatestDialog().dismiss();
            click(h, R.id.me); settle(500); shot(h, "h13-me-in");
            click(h, R.id.iv_gift);
            FreshManActivity f = open(FreshManActivity.class, new Intent()); shot(f, "h14-freshman");
            click(f, R.id.iv_share); shotDialog("h15-sharesheet2");
        });
    }

    @Test
    public void settings() throws Exception {
        State.User u = user("李四", 1, 0); login(u);
        SERVER.state.version().addProperty("versionNum", "1.1");
        sp().setVersionInfo(SERVER.state.version().toString());
        step("set", () -> { SetActivity s = open(SetActivity.class, new Intent()); shot(s, "s01-set"); click(s, R.id.rl_set_update); shotDialog("s01b-update"); });
        SERVER.state.version().addProperty("versionNum", "1.0");
        step("function", () -> shot(open(FunctionActivity.class, new Intent()), "s02-function"));
        step("editpw", () -> shot(open(EditPasswordActivity.class, new Intent()), "s03-editpw"));
        step("opinion", () -> shot(open(OpinionActivity.class, new Intent()), "s04-opinion"));
        step("risk", () -> { RiskActivity r = open(RiskActivity.class, new Intent()); shot(r, "s05-risk"); click(r, R.id.check_result); shot(r, "s06-riskresult"); });
        step("report", () -> shot(open(MedicalreportActivity.class, new Intent()), "s07-report"));
    }

    @Test
    public void user() throws Exception {
        step("law", () -> shot(open(LawActivity.class, new Intent()), "u01-law"));
        step("login", () -> shot(open(LoginActivity.class, new Intent()), "u02-login"));
        step("validation", () -> shot(open(ValidationActivity.class, new Intent().putExtra("modify", 0)), "u03-validation"));
        step("registered", () -> {
            Activity v = open(ValidationActivity.class, new Intent().putExtra("modify", 0));
            ((android.widget.TextView) v.findViewById(R.id.edit_phone)).setText("13912345678");
            click(v, R.id.btn_validation); settle(800);
            Intent n = shadowOf(v).getNextStartedActivity();
            Activity r = open(RegisteredActivity.class, n); shot(r, "u04-registered");
        });
        step("createuser", () -> shot(open(CreateauserActivity.class, new Intent().putExtra("password", "x").putExtra("isRegister", true)), "u05-createuser"));
        step("invite", () -> shot(open(InvitecodeActivity.class, new Intent()), "u06-invitecode"));
        step("invitepw", () -> shot(open(InvitecodePasswordActivity.class, new Intent().putExtra("userId", 3).putExtra("phone", "13912345678")), "u07-invitepw"));
        step("profile", () -> {
            State.User me = user("王五", 1, 0); login(me);
            Activity a = open(ModifyPersonalActivity.class, new Intent().putExtra("isOwner", true).putExtra("isLogin", false));
            settle(1000); shot(a, "u08-profile");
            click(a, R.id.llv_person_historymedical); settle(800); shotDialog("u09-medicaldialog");
            click(a, R.id.rl_person_sex); shotDialog("u09b-sexwheel");
            State.User m = user("王奶奶", 2, me.id);
            Activity b = open(ModifyPersonalActivity.class, new Intent().putExtra("isOwner", false).putExtra("isLogin", true).putExtra("userId", "" + m.id).putExtra("userName", m.nickName));
            settle(1000); shot(b, "u10-profile-member");
        });
        step("name", () -> shot(open(PersonNameActivity.class, new Intent().putExtra("person_username", "王五")), "u11-name"));
        step("map", () -> shot(open(HospitalMapActivity.class, new Intent().putExtra("hospitalName", "第一人民医院").putExtra("hospitalLat", "39.915").putExtra("hospitalLng", "116.404")), "u12-map"));
    }

    @Test
    public void family() throws Exception {
        State.User me = user("爸爸", 1, 0), mum = user("妈妈", 1, 0), gp = user("爷爷", 2, 0);
        gp.create_by = me.id;
        State.Family f = family("幸福一家", me, mum, gp);
        com.google.gson.JsonObject r = new com.google.gson.JsonObject();
        r.addProperty("highPressure", 135.0); r.addProperty("lowPressure", 85.0); r.addProperty("pulse", 72.0); r.addProperty("conditions", 1.0);
        SERVER.state.addHealthRecord(mum.id, 1, "2026-03-02 08:30:00", r);
        com.google.gson.JsonObject w = new com.google.gson.JsonObject(); w.addProperty("weight", 70.5); w.addProperty("bmi", 22.1);
        SERVER.state.addHealthRecord(me.id, 6, "2026-03-01 07:00:00", w);
        login(me);
        step("main", () -> {
            MainActivity a = open(MainActivity.class, new Intent().putExtra("isGuide", false));
            settle(800); shot(a, "f01-circle");
            click(a, R.id.dynamic); settle(800); shot(a, "f02-feed");
            click(a, R.id.find); settle(500); shot(a, "f03-find");
            click(a, R.id.me); settle(500); shot(a, "f04-me");
            click(a, R.id.home); settle(300);
            a.findViewById(R.id.im_main_add).performClick(); settle(200);
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            shotView(p.getContentView(), "f05-popup", false);
            p.getContentView().findViewById(R.id.add1).performClick(); settle(300); shot(a, "f06-createfamily");
            a.onBackPressed(); settle(300);
            a.findViewById(R.id.im_main_add).performClick(); settle(200);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add5).performClick(); settle(500);
            shot(a, "f07-share");
        });
        step("createmember", () -> shot(open(CreatememberActivity.class, new Intent().putExtra("userId", "" + me.id).putExtra("familyId", "" + f.id)), "f08-createmember"));
        step("tow", () -> shot(open(CreatememberTowActivity.class, new Intent().putExtra("id", gp.id)), "f09-tow"));
        step("three", () -> shot(open(CreatememberThreeActivity.class, new Intent().putExtra("id", gp.id)), "f10-three"));
        step("guide", () -> shot(open(GuideActivity.class, new Intent().putExtra("userName", "爸爸")), "f11-guide"));
    }
}
