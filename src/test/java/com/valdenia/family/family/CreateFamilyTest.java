/*
 * Checks family creation from two entry points that share one name dialog: the "+" popup on the
 * circle screen and the first-login guide. submit fills the dialog's edit field and taps OK. The
 * popup path first sends a blank name that must be refused, then a real one that must reach the
 * server, the local family table and the saved family id. The guide path must hand over to
 * MainActivity with isGuide set.
 */
package com.valdenia.family.family;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.GuideActivity;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.bean.FamilyBean;
import com.valdenia.family.controller.FamilyContrlloer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: create a family from the "+" menu and from the first-login guide. */
public class CreateFamilyTest extends FamilyTestBase {

    static View menu(MainActivity a) throws Exception {
        a.findViewById(R.id.im_main_add).performClick();
        // The popup is the latest one the application showed, and the assertion fails early if the
        // tap opened none.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    static void submit(android.app.Activity a, String text) throws Exception {
        // The short settle lets the dialog opened by the previous tap appear before its fields are
        // looked up.
        settle(100);
        ((EditText) a.findViewById(R.id.d_addfamily_edit)).setText(text);
        a.findViewById(R.id.d_addfamily_ok).performClick();
    }

    @Test
    public void createFromPlusMenu() throws Exception {
        final State.User me = user("小明", 0);
        login(me);
        MainActivity a = openMain();
        assertTrue(screenText(a).contains("小明"));

        menu(a).findViewById(R.id.add1).performClick();
        // A name of only spaces must count as empty: the prompt shows and no family is created.
        submit(a, "   ");
        settle(300);
        assertTrue(dialogsText().contains("请输入您要创建的家庭名称"));
        assertTrue(SERVER.state.familiesOf(me.id).isEmpty());

        submit(a, "小明的家");
        // Waits until the server has the family and the device has saved a family id, since the
        // checks below read both.
        waitFor(() -> !SERVER.state.familiesOf(me.id).isEmpty() && !sp().getFamilyId().isEmpty());
        settle(300);
        State.Family f = SERVER.state.familiesOf(me.id).get(0);
        assertEquals("小明的家", f.familyName);
        assertEquals(me.id, f.ownerId());
        // The local table must hold the same invite code the server generated for this family.
        FamilyBean stored = new FamilyContrlloer(a).getFamilyCodeById("" + f.id);
        assertEquals(f.familyCode, stored.getFamilyCode());
        assertEquals("" + f.id, sp().getFamilyId());
        assertTrue(dialogsText().contains("创建家庭成功"));
        String screen = screenText(a);
        // A fresh circle shows the family name and free slots for members still to be added.
        assertTrue(screen, screen.contains("小明的家") && screen.contains("待添加"));
    }

    @Test
    public void createFromFirstLoginGuide() throws Exception {
        final State.User me = user("小红", 0);
        login(me);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class);
        i.putExtra("userName", "小红");
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, i).setup().get();
        // The create button opens the same name dialog that submit fills.
        g.findViewById(R.id.button_create_family).performClick();
        submit(g, "红红的家");
        waitFor(() -> !SERVER.state.familiesOf(me.id).isEmpty());
        settle(300);
        Intent next = shadowOf(g).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The hand-over must carry isGuide true, unlike openMain, which passes false.
        assertTrue(next.getBooleanExtra("isGuide", false));
        assertEquals("" + SERVER.state.familiesOf(me.id).get(0).id, sp().getFamilyId());
    }
}
