/*
 * Drives joining a family by code from the main screen's menu against the stub server. An empty
 * code is refused on the device. A wrong code is refused without adding a member. A code padded
 * with spaces joins the user as a non-owner, and the stored family id, local database and screen
 * text then all show the new membership.
 */
package com.valdenia.family.family;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.controller.FamilyContrlloer;

import org.junit.Test;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 29: join a family by its code. */
public class JoinFamilyTest extends FamilyTestBase {

    @Test
    public void joinByCode() throws Exception {
        State.User owner = user("王爸爸", 0);
        final State.Family f = family("王家", owner);
        final State.User me = user("王妈妈", 0);
        login(me);
        MainActivity a = openMain();

        CreateFamilyTest.menu(a).findViewById(R.id.add2).performClick();
        CreateFamilyTest.submit(a, "");
        settle(300);
        assertTrue(dialogsText().contains("请输入您的家庭码"));

        CreateFamilyTest.submit(a, "000000");
        waitFor(() -> dialogsText().contains("家庭码错误"));
        // A wrong code must leave the family with its single member and keep the same user logged
        // in.
        assertEquals(1, members(f));
        assertEquals("" + me.id, sp().getUserId());

        // The surrounding spaces check that a padded code still joins.
        CreateFamilyTest.submit(a, " " + f.familyCode + " ");
        // Waits for both the server side and the stored family id, because the success dialog and
        // screen refresh follow them.
        waitFor(() -> members(f) == 2 && !sp().getFamilyId().isEmpty());
        settle(300);
        assertEquals(0, f.member(me.id).isOwner);
        assertTrue(dialogsText().contains("加入家庭成功"));
        assertEquals("" + f.id, sp().getFamilyId());
        assertNotNull(new FamilyContrlloer(a).getUserType("" + me.id, "" + f.id));
        String screen = screenText(a);
        assertTrue(screen, screen.contains("王家") && screen.contains("王爸爸") && screen.contains("王妈妈"));
    }
}
