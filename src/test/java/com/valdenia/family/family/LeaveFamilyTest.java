/*
 * Covers the two ways a user stops belonging to a family: the owner deletes it, or a member leaves
 * it. Each test logs in and opens the family menu on the main screen, then checks that the button
 * for the other role is hidden. It then confirms the common dialog and waits until the server
 * state and stored family id change. Last, it checks the success message, the local database and
 * the screen text.
 */
package com.valdenia.family.family;

import android.app.Dialog;
import android.view.View;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.controller.FamilyContrlloer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 30: the owner deletes the family, a member leaves it. */
public class LeaveFamilyTest extends FamilyTestBase {

    /**
     * Asserts that the newest dialog carries the expected message before pressing its right
     * button, so an unexpected dialog fails the test instead of being confirmed.
     */
    private static void confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(screenTextOf(d).contains(message));
        d.findViewById(R.id.common_dialog_right).performClick();
    }

    /**
     * Returns an empty string when the dialog has no message view, so confirm fails its assertion
     * instead of throwing.
     */
    private static String screenTextOf(Dialog d) {
        return d.findViewById(R.id.common_dialog_msg) == null ? ""
                : ((android.widget.TextView) d.findViewById(R.id.common_dialog_msg)).getText().toString();
    }

    @Test
    public void ownerDeletesFamily() throws Exception {
        State.User me = user("李爸爸", 0);
        State.User son = user("李儿子", 0);
        final State.Family f = family("李家", me, son);
        login(me);
        MainActivity a = openMain();
        View menu = CreateFamilyTest.menu(a);
        // The owner gets no leave button, only delete.
        assertEquals(View.GONE, menu.findViewById(R.id.exit_family).getVisibility());

        menu.findViewById(R.id.add6).performClick();
        confirm("您确定要删除当前家庭吗？");
        waitFor(() -> SERVER.state.family(f.id) == null && sp().getFamilyId().isEmpty());
        settle(300);
        assertTrue(dialogsText().contains("删除家庭成功"));
        FamilyContrlloer db = new FamilyContrlloer(a);
        assertNull(db.getFamilyCodeById("" + f.id));
        assertTrue(db.getFamilyPerson("" + f.id).isEmpty());
        assertFalse(screenText(a).contains("李家"));
    }

    @Test
    public void memberLeavesFamily() throws Exception {
        State.User owner = user("赵爸爸", 0);
        State.User me = user("赵女儿", 0);
        final State.Family f = family("赵家", owner, me);
        login(me);
        MainActivity a = openMain();
        View menu = CreateFamilyTest.menu(a);
        // A plain member gets no delete button, only leave.
        assertEquals(View.GONE, menu.findViewById(R.id.add6).getVisibility());

        menu.findViewById(R.id.exit_family).performClick();
        confirm("您确定要退出当前家庭吗？");
        waitFor(() -> members(f) == 1 && sp().getFamilyId().isEmpty());
        settle(300);
        assertTrue(dialogsText().contains("退出家庭成功"));
        assertTrue(new FamilyContrlloer(a).getFamilyPerson("" + f.id).isEmpty());
        assertFalse(screenText(a).contains("赵家"));
    }
}
