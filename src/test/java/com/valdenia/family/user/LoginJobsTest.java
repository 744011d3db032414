/*
 * Covers login through the dialog opened from the Me tab, password login on LoginActivity, and
 * recovery after a rejected session. Tests seed users on the stub server, drive the UI by clicks
 * and text, wait on server or preference state with waitFor, and finally check the values
 * SharePreferenceUtil saved. The expiry test depends on order: the user is removed from the server
 * before the profile loads and put back before logging in again.
 */
package com.valdenia.family.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.user.LawActivity;
import com.valdenia.family.activity.personinfo.user.LoginActivity;
import com.valdenia.family.activity.personinfo.user.ModifyPersonalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 (SMS-code login), 17 (password login), 26 (session expiry). */
public class LoginJobsTest extends UserTestBase {

    /** Job 16: Me tab -> avatar -> login dialog; a short phone keeps the buttons off; code login. */
    @Test
    public void smsCodeLoginFromMeTab() throws Exception {
        String phone = phone();
        State.User u = user(phone, null, 1);
        // An empty id and code leave the app logged out, so the Me tab offers the login entry.
        loginAs("", "");
        // HomePageActivity is built directly rather than through open, so pending started intents
        // are not drained; settle lets its tabs finish setting up.
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        settle(300);
        home.findViewById(R.id.me).performClick();
        settle(300);
        assertTrue(screenText(home).contains("登录"));
        home.findViewById(R.id.roundImageView).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Button code = (Button) d.findViewById(R.id.btn_code), login = (Button) d.findViewById(R.id.btn_login);
        ((EditText) d.findViewById(R.id.ed_phone)).setText("1380000");
        assertFalse(code.isEnabled());
        ((EditText) d.findViewById(R.id.ed_phone)).setText(phone);
        assertTrue(code.isEnabled());
        code.performClick();
        // Waits for both the code stored on the server and the success dialog, since either may
        // come first.
        waitFor(() -> SERVER.state.smsCode(phone) != null && dialogsText().contains("动态密码已发送"));
        // After sending, the code button turns into a countdown.
        assertTrue(code.getText().toString().endsWith("秒可重获"));
        d.findViewById(R.id.tv_law).performClick();
        // The dialog is used again afterwards, so the agreement screen must open without closing
        // it.
        assertTrue(screenText(follow(home, LawActivity.class)).contains("用户协议"));
        ((EditText) d.findViewById(R.id.ed_code)).setText(SERVER.state.smsCode(phone));
        login.performClick();
        // The dialog closing is the sign that login finished.
        waitFor(() -> !d.isShowing());
        assertEquals("" + u.id, sp().getUserId());
        assertEquals(u.authenticationCode, sp().getAuthenticationCode());
        assertEquals(u.nickName, sp().getUserName());
        // The home screen's name label must show the server's nickName without reopening the
        // screen.
        assertEquals(u.nickName, ((android.widget.TextView) home.findViewById(R.id.tv_userName)).getText().toString());
    }

    /** Job 17: password login; an empty phone and a wrong password are refused. */
    @Test
    public void passwordLogin() throws Exception {
        String phone = phone();
        State.User u = user(phone, "secret1", 1);
        Activity a = open(LoginActivity.class, new Intent());
        // With both fields empty, the phone check is what refuses the login.
        click(a, R.id.btn_login);
        assertTrue(dialogsText().contains("请输入11位手机号"));
        type(a, R.id.edit_phone, phone);
        type(a, R.id.edit_password, "secret2");
        click(a, R.id.btn_login);
        waitFor(() -> dialogsText().contains("手机号或密码错误"));
        type(a, R.id.edit_password, "secret1");
        click(a, R.id.btn_login);
        // The login is saved asynchronously, so the test waits until the stored user id matches.
        waitFor(() -> ("" + u.id).equals(sp().getUserId()));
        assertEquals(phone, sp().getUserPhone());
        follow(a, MainActivity.class);
    }

    /** Job 26: a 401 on loading the profile clears the login and shows the login dialog; logging in again goes to the home page. */
    @Test
    public void expiredSessionShowsLoginDialogThenLoginAgain() throws Exception {
        String phone = phone();
        State.User u = user(phone, null, 1);
        // "c" is only a non-empty authentication code; once the user is removed, the server
        // rejects the profile request made with it.
        loginAs("" + u.id, "c");
        sp().setUserName("旧用户");
        synchronized (SERVER.state) {
            SERVER.state.users.remove(u.id);
        }
        // Sets a push alias first so the test can see the logout clear it.
        cn.jpush.android.api.JPushInterface.setAlias(RuntimeEnvironment.getApplication(), "" + u.id);
        Activity a = open(ModifyPersonalActivity.class, new Intent().putExtra("isOwner", true).putExtra("isLogin", false));
        waitFor(() -> sp().getUserId().isEmpty());
        assertEquals(null, cn.jpush.android.api.JPushInterface.getAlias(a));
        assertTrue(sp().getUserName().isEmpty());
        assertTrue(dialogsText().contains("当前登录失效，请您重新登录"));
        // Advances the main looper's clock by 2.1 s so work posted with a delay up to that runs
        // and the login dialog appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && d.findViewById(R.id.ed_phone) != null);
        // The user comes back only now, so the earlier profile load failed while this new login
        // can succeed.
        SERVER.state.addUser(u);
        ((EditText) d.findViewById(R.id.ed_phone)).setText(phone);
        d.findViewById(R.id.btn_code).performClick();
        waitFor(() -> SERVER.state.smsCode(phone) != null);
        ((EditText) d.findViewById(R.id.ed_code)).setText(SERVER.state.smsCode(phone));
        d.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !d.isShowing());
        // After logging in again, the profile screen starts HomePageActivity instead of staying
        // open.
        assertEquals(HomePageActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("" + u.id, sp().getUserId());
    }
}
