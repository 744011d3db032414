/*
 * Redeems invitation codes on InvitecodeActivity and checks where each kind of code leads. A
 * family's familyCode leads to registration and membership of that family. A status-2 member's
 * verifyCode leads to InvitecodePasswordActivity and activates that member. Test data is written
 * straight into SERVER.state, and redeem is the shared step that types a code and submits it.
 */
package com.valdenia.family.user;

import android.app.Activity;
import android.content.Intent;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.user.CreateauserActivity;
import com.valdenia.family.activity.personinfo.user.InvitecodeActivity;
import com.valdenia.family.activity.personinfo.user.InvitecodePasswordActivity;
import com.valdenia.family.activity.personinfo.user.LoginActivity;
import com.valdenia.family.activity.personinfo.user.RegisteredActivity;
import com.valdenia.family.activity.personinfo.user.ValidationActivity;

import org.junit.Test;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 21 (redeem an invitation code) and 22 (set an invited member's password). */
public class InviteJobsTest extends UserTestBase {

    /**
     * Returns the invitation screen itself without waiting, so the caller can follow whatever it
     * starts.
     */
    static Activity redeem(String code) throws Exception {
        Activity a = open(InvitecodeActivity.class, new Intent());
        type(a, R.id.edit_code, code);
        click(a, R.id.btn_submit);
        return a;
    }

    /** Job 21: a family's code leads to registering and joining that family. */
    @Test
    public void familyCodeRegistersAndJoins() throws Exception {
        State.Family f = new State.Family();
        // Holds the state's lock while allocating the id and invite code and inserting the family,
        // so these steps act as one toward other code that locks the same state.
        synchronized (SERVER.state) {
            f.id = SERVER.state.nextId("family");
            f.familyName = "王家";
            f.familyCode = SERVER.state.newInviteCode();
            SERVER.state.families.put(f.id, f);
        }
        Activity empty = open(InvitecodeActivity.class, new Intent());
        // Submitting an empty code must be refused with the invitation-code prompt.
        click(empty, R.id.btn_submit);
        assertTrue(dialogsText().contains("请输入正确的邀请码"));
        Activity v = follow(redeem(f.familyCode), ValidationActivity.class);
        assertTrue(dialogsText().contains("验证成功，请注册"));
        String phone = phone();
        type(v, R.id.edit_phone, phone);
        click(v, R.id.btn_validation);
        Activity r = follow(v, RegisteredActivity.class);
        type(r, R.id.edit_code, SERVER.state.smsCode(phone));
        type(r, R.id.edit_password, "family1");
        click(r, R.id.btn_complete);
        Activity c = follow(r, CreateauserActivity.class);
        type(c, R.id.edit_name, "王小二");
        ((android.widget.TextView) c.findViewById(R.id.tv_birthday)).setText("1990-01-02");
        ((android.widget.TextView) c.findViewById(R.id.tv_height)).setText("175");
        // The birthday and height were set directly on their text views instead of through
        // pickers, so the screen is expected to read them back from that text.
        click(c, R.id.btn_complete);
        assertEquals(MainActivity.class.getName(), started(c).getComponent().getClassName());
        State.User u = SERVER.state.userByPhone(phone);
        // Membership is checked on the family object f itself through member(u.id).
        assertNotNull(f.member(u.id));
        assertEquals("王小二", u.nickName);
    }

    /** Job 22: a member's invitation code leads to setting that member's password. */
    @Test
    public void invitedMemberSetsPassword() throws Exception {
        String phone = phone();
        State.User u = user(phone, null, 2);
        // Gives the not-yet-activated member its own invitation code, the code the redeem step
        // then submits.
        u.verifyCode = SERVER.state.newInviteCode();
        Activity p = follow(redeem(u.verifyCode), InvitecodePasswordActivity.class);
        // The password screen must show the phone that belongs to the redeemed code.
        assertTrue(screenText(p).contains(phone));
        // "pw 123" has exactly six characters, so the refusal comes from the space, not the
        // length.
        type(p, R.id.edit_Inpassword, "pw 123");
        click(p, R.id.btn_Incomplete);
        assertTrue(dialogsText().contains("密码可以是6-20位"));
        type(p, R.id.edit_Inpassword, "pw1234");
        click(p, R.id.btn_Incomplete);
        assertEquals(LoginActivity.class.getName(), started(p).getComponent().getClassName());
        assertEquals(1, u.status);
        assertEquals(md5("pw1234"), u.password);
        assertEquals(phone, sp().getUserPhone());
        // After activation the same code must be refused; waitFor is used because the answer comes
        // back asynchronously.
        redeem(u.verifyCode);
        waitFor(() -> dialogsText().contains("无效的邀请码，请重新输入"));
    }
}
