/*
 * Walks the whole add-member flow. The first free ring slot starts the create-member screen, which
 * refuses an empty name and then sends a named member to the server with birthday, height and
 * relationship from its pickers. Each following screen is built by hand from the intent its
 * predecessor started. The chain runs through the allow-login screen, where a phone number leads
 * to an invite code, and back to the circle, which must list the new member.
 */
package com.valdenia.family.family;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.user.CreatememberActivity;
import com.valdenia.family.activity.personinfo.user.CreatememberThreeActivity;
import com.valdenia.family.activity.personinfo.user.CreatememberTowActivity;
import com.valdenia.family.view.CircleMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: add a family member from a free slot of the circle, then let them log in. */
public class AddMemberTest extends FamilyTestBase {

    /** The first ring slot showing the given text. */
    static View slot(MainActivity a, String text) {
        // Only the pager's first page is searched, so the slot must sit on the first family's
        // circle.
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.viewpagerId);
        CircleMenuLayout circle = (CircleMenuLayout) pager.getChildAt(0);
        for (int i = 0; i < circle.getChildCount(); i++) {
            TextView t = (TextView) circle.getChildAt(i).findViewById(R.id.id_circle_menu_item_text);
            // Children whose id is id_circle_menu_item are skipped even if their text matches. The
            // first other child with exactly this text is returned, and if there is none an
            // AssertionError is thrown.
            if (circle.getChildAt(i).getId() != R.id.id_circle_menu_item && text.equals(t.getText().toString()))
                return circle.getChildAt(i);
        }
        throw new AssertionError("no slot " + text);
    }

    @Test
    public void addMemberAndAllowLogin() throws Exception {
        // createBy 0 gives an ordinary status-1 user, who becomes the family owner below.
        State.User me = user("孙爸爸", 0);
        final State.Family f = family("孙家", me);
        login(me);
        MainActivity a = openMain();
        slot(a, "待添加").performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(CreatememberActivity.class.getName(), add.getComponent().getClassName());

        // Built from the captured intent, so the screen gets exactly the extras the circle passed.
        CreatememberActivity c = Robolectric.buildActivity(CreatememberActivity.class, add).setup().get();
        // Completing with no name must stop at the prompt dialog.
        c.findViewById(R.id.btn_complete).performClick();
        assertTrue(dialogsText().contains("请输入成员昵称"));
        ((EditText) c.findViewById(R.id.edit_name)).setText("孙奶奶");
        c.findViewById(R.id.radio_sex_woman).performClick();
        c.findViewById(R.id.rlv_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker month is zero-based, so 4 comes back as month 05 in the birthday checked
        // below.
        date.updateDate(1950, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        c.findViewById(R.id.rlv_height).performClick();
        // Height is confirmed at the wheel's starting position, which the server check below
        // expects to be 150.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_item_ok).performClick();
        c.findViewById(R.id.rlv_relationship).performClick();
        Dialog rel = ShadowDialog.getLatestDialog();
        rel.findViewById(R.id.tv_item_ok).performClick();
        c.findViewById(R.id.btn_complete).performClick();
        // Creation is asynchronous; the family goes from one member to two once the server has the
        // new user.
        waitFor(() -> members(f) == 2);
        settle(300);
        // The new member is at index 1 because family() put the owner first.
        State.User grandma = SERVER.state.user(f.members.get(1).userId);
        assertEquals("孙奶奶", grandma.nickName);
        // Status 2 and a create_by equal to the owner's id mark a user created by another user,
        // just as user() sets them for a non-zero createBy. Gender 2 comes from the woman radio
        // button.
        assertEquals(2, grandma.status);
        assertEquals(2, grandma.gender);
        assertEquals(me.id, grandma.create_by);
        assertEquals(150, grandma.height);
        assertTrue(grandma.birthday.startsWith("1950-05-06"));
        assertTrue(dialogsText().contains("创建家庭成员成功"));

        Intent two = shadowOf(c).getNextStartedActivity();
        CreatememberTowActivity t = Robolectric.buildActivity(CreatememberTowActivity.class, two).setup().get();
        t.findViewById(R.id.btn_allowlogin).performClick();
        CreatememberThreeActivity three = Robolectric.buildActivity(CreatememberThreeActivity.class,
                shadowOf(t).getNextStartedActivity()).setup().get();
        ((EditText) three.findViewById(R.id.edit_phone)).setText("13700000009");
        three.findViewById(R.id.btn_complete).performClick();
        // The invite code appears on the server once the phone is submitted, so waiting on it puts
        // the phone and dialog checks after that request.
        waitFor(() -> !grandma.verifyCode.isEmpty());
        settle(300);
        assertEquals("13700000009", grandma.phone);
        assertTrue(dialogsText().contains("邀请码将稍后通过短信方式发送"));
        Intent back = shadowOf(three).getNextStartedActivity();
        // Built from the intent the last screen started, so the circle is loaded afresh with the
        // new member.
        MainActivity circle = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        settle(500);
        assertTrue(screenText(circle).contains("孙奶奶"));
    }
}
