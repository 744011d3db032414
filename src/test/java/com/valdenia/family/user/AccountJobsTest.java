/*
 * Drives the account screens end to end against the stub server: registering a new phone,
 * resetting a forgotten password, and giving a family-created member its own password. Each test
 * starts on ValidationActivity through codeScreen, reads the SMS code the server recorded for that
 * phone, and fills the code/password screen with codeAndPassword. It then checks both the activity
 * started next and the User object held in SERVER.state. Passwords are compared as md5 hashes from
 * the base-class helper.
 */
package com.valdenia.family.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.GuideActivity;
import com.valdenia.family.activity.personinfo.user.CreateauserActivity;
import com.valdenia.family.activity.personinfo.user.LoginActivity;
import com.valdenia.family.activity.personinfo.user.RegisteredActivity;
import com.valdenia.family.activity.personinfo.user.ValidationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 18 (register), 19 (reset password), 20 (activate a created account). */
public class AccountJobsTest extends UserTestBase {

    /** Asks for an SMS code on the validation screen and follows to the code/password screen. */
    static Activity codeScreen(String phone, int modify) throws Exception {
        // The "modify" extra picks the flow: 0 for registering and 1 for resetting a password;
        // activateCreatedAccount shows the screen forwarding 3 when the phone belongs to a
        // status-2 member.
        Activity v = open(ValidationActivity.class, new Intent().putExtra("modify", modify));
        type(v, R.id.edit_phone, phone);
        click(v, R.id.btn_validation);
        // follow asserts that the next started intent targets RegisteredActivity, so a refused
        // code request fails here rather than at a later step.
        return follow(v, RegisteredActivity.class);
    }

    static void codeAndPassword(Activity r, String phone, String password) {
        // The code is read from the server's state, so the test never has to see an SMS.
        type(r, R.id.edit_code, SERVER.state.smsCode(phone));
        type(r, R.id.edit_password, password);
        click(r, R.id.btn_complete);
    }

    /** Job 18: phone -> SMS code -> password -> profile -> first-login guide. */
    @Test
    public void register() throws Exception {
        String phone = phone();
        Activity v = open(ValidationActivity.class, new Intent().putExtra("modify", 0));
        // "2345" has only four digits, so the screen must refuse it with the 11-digit prompt.
        type(v, R.id.edit_phone, "2345");
        click(v, R.id.btn_validation);
        assertTrue(dialogsText().contains("请输入11位手机号"));
        Activity r = codeScreen(phone, 0);
        codeAndPassword(r, phone, "abc123");
        Activity c = follow(r, CreateauserActivity.class);
        type(c, R.id.edit_name, "小明");
        click(c, R.id.radioButton_woman);
        click(c, R.id.rlv_birthday);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        click(c, R.id.rlv_height);
        // Confirms the height wheel's default; the test later checks only that the height is
        // positive.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_item_ok).performClick();
        click(c, R.id.btn_complete);
        Intent guide = started(c);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("小明", guide.getStringExtra("userName"));
        State.User u = SERVER.state.userByPhone(phone);
        assertEquals(md5("abc123"), u.password);
        // The woman radio button is expected to be stored as gender 2.
        assertEquals(2, u.gender);
        assertTrue(u.height > 0 && !u.birthday.isEmpty());
        assertEquals("" + u.id, sp().getUserId());
        assertTrue(dialogsText().contains("注册成功"));
    }

    /** Job 19: forgotten password; a wrong code and a short password are refused first. */
    @Test
    public void resetPassword() throws Exception {
        String phone = phone();
        State.User u = user(phone, "old-pass", 1);
        Activity r = codeScreen(phone, 1);
        // Picks a code that always differs from the real one: if the server's code is "0000" it
        // types "1111", otherwise "0000".
        type(r, R.id.edit_code, "0000".equals(SERVER.state.smsCode(phone)) ? "1111" : "0000");
        type(r, R.id.edit_password, "new-pass");
        click(r, R.id.btn_complete);
        assertTrue(dialogsText().contains("请输入正确的验证码"));
        // "12345" has five characters, one short of the minimum of 6, so the correct code alone is
        // not enough.
        codeAndPassword(r, phone, "12345");
        assertTrue(dialogsText().contains("密码可以是6-20位"));
        codeAndPassword(r, phone, "new-pass");
        assertEquals(LoginActivity.class.getName(), started(r).getComponent().getClassName());
        assertEquals(md5("new-pass"), u.password);
        assertTrue(dialogsText().contains("修改密码成功"));
    }

    /** Job 20: a member created by family gets its own password and becomes an account. */
    @Test
    public void activateCreatedAccount() throws Exception {
        String phone = phone();
        // Status 2 with an empty password marks a member created by family; status 1 is a full
        // account, as the final checks show.
        State.User u = user(phone, null, 2);
        Activity r = codeScreen(phone, 0);
        // codeScreen sent modify 0, but for this status-2 phone the validation screen forwarded 3.
        assertEquals(3, r.getIntent().getIntExtra("modify", 0));
        // "mine now" is 8 characters, inside 6-20, so the refusal comes from the space; the status
        // must stay 2.
        codeAndPassword(r, phone, "mine now");
        assertTrue(dialogsText().contains("密码可以是6-20位"));
        assertEquals(2, u.status);
        codeAndPassword(r, phone, "mine-now");
        assertEquals(LoginActivity.class.getName(), started(r).getComponent().getClassName());
        assertEquals(1, u.status);
        assertEquals(md5("mine-now"), u.password);
    }
}
