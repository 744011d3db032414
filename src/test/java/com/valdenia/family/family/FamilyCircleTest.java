/*
 * Covers how MainActivity loads the family circle: members fetched from the server are saved in
 * SQLite and drawn in the ring, and with no network the ring is rebuilt from that store. It also
 * checks that a saved family id the user does not belong to falls back to the first family.
 * Swiping the pager must save the shown family's id, and the bottom tabs must switch between the
 * four fragments.
 */
package com.valdenia.family.family;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.bean.FamilyPersonBean;
import com.valdenia.family.controller.FamilyContrlloer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: the family circle, from the server into SQLite and onto the screen. */
public class FamilyCircleTest extends FamilyTestBase {

    @Test
    public void membersFromServerAreStoredAndShownInTheCircle() throws Exception {
        State.User me = user("爸爸", 0);
        State.User mum = user("妈妈", 0);
        // Created by me, so user() gives this member status 2.
        State.User grandpa = user("爷爷", me.id);
        State.Family f = family("幸福一家", me, mum, grandpa);
        login(me);

        MainActivity a = openMain();

        // All three server members must be stored locally under the family's id.
        List<FamilyPersonBean> stored = new FamilyContrlloer(RuntimeEnvironment.getApplication()).getFamilyPerson("" + f.id);
        assertEquals(3, stored.size());
        assertEquals("" + f.id, sp().getFamilyId());
        String screen = screenText(a);
        assertTrue(screen, screen.contains("幸福一家"));
        assertTrue(screen, screen.contains("爸爸") && screen.contains("妈妈") && screen.contains("爷爷"));
        // Three members leave free slots in the ring, shown with the free-slot label.
        assertTrue(screen, screen.contains("待添加"));

        // offline, the circle comes from SQLite
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the second openMain must draw
        // the circle from what the first load stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen = screenText(openMain());
        assertTrue(screen, screen.contains("幸福一家") && screen.contains("妈妈") && screen.contains("爷爷"));
    }

    @Test
    public void staleFamilyFallsBackToFirstAndSwipingSavesTheShownOne() throws Exception {
        State.User me = user("孙女", 0);
        State.Family first = family("外婆家", me);
        State.User dad = user("爸爸", 0);
        State.Family second = family("奶奶家", dad, me);
        login(me);
        // Id 999 belongs to no family of this user, so MainActivity must replace it with the first
        // family's id.
        sp().setFamilyId("999");
        MainActivity a = openMain();
        assertEquals("" + first.id, sp().getFamilyId());
        assertEquals("外婆家", ((TextView) a.findViewById(R.id.tv_familyName)).getText().toString());

        ((ViewPager) a.findViewById(R.id.viewpagerId)).setCurrentItem(1);
        settle(200);
        assertEquals("" + second.id, sp().getFamilyId());
        assertEquals("奶奶家", ((TextView) a.findViewById(R.id.tv_familyName)).getText().toString());
    }

    @Test
    public void tabsSwitchBetweenFamilyFeedFindAndMe() throws Exception {
        State.User me = user("钱爸爸", 0);
        family("钱家", me);
        login(me);
        MainActivity a = openMain();
        a.findViewById(R.id.me).performClick();
        settle(300);
        // The me and find fragments are looked up by their tags; the feed and home fragments are
        // checked through MainActivity's fields.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(MainActivity.MEFRAGMENT_TAG).isVisible());
        assertEquals("钱爸爸", ((TextView) a.findViewById(R.id.tv_userName)).getText().toString());
        a.findViewById(R.id.find).performClick();
        settle(300);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(MainActivity.FINDFRAGMENT_TAG).isVisible());
        a.findViewById(R.id.dynamic).performClick();
        settle(300);
        assertTrue(a.messageFragment.isVisible());
        a.findViewById(R.id.home).performClick();
        settle(300);
        assertTrue(a.viewPagerFragment.isVisible());
        assertTrue(screenText(a).contains("钱家"));
    }
}
