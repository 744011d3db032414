/*
 * Checks the start-up path. The first splash leads to the tutorial, and the tutorial's last page
 * leads to the home page. A second splash goes straight to the home page, and the home page's tab
 * buttons switch the fragment shown in its content area. splash() is also used by LauncherRun.
 */
package com.valdenia.family;

import android.content.Intent;
import android.view.View;

import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.activity.personinfo.main.SplashActivity;
import com.valdenia.family.activity.personinfo.main.fragment.HomeFragment;
import com.valdenia.family.activity.personinfo.main.fragment.MeFragment;
import com.valdenia.family.activity.personinfo.main.fragment.MessagesFragment;
import com.valdenia.family.activity.personinfo.user.ThetutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** Runs the splash until it starts its next screen, and returns that screen's intent. */
    static Intent splash() throws Exception {
        // waitFor runs the main looper until the splash is finishing; the first screen it started
        // is then returned, or null if it started none.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTutorialThenHomePageWithItsTabs() throws Exception {
        assertEquals(ThetutorialActivity.class.getName(), splash().getComponent().getClassName());
        ThetutorialActivity tutorial = Robolectric.buildActivity(ThetutorialActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) tutorial.findViewById(R.id.thetutorial);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the last of the four pages without animation; the pager keeps neighbouring
        // pages as children, so the page to tap is found as the child whose rl_img has a click
        // listener.
        pager.setCurrentItem(3, false);
        settle(100);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.rl_img).hasOnClickListeners()) last = pager.getChildAt(i);
        last.findViewById(R.id.rl_img).performClick();
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // The second splash in the same test sees what the tutorial left in preferences, and is
        // expected to go to the home page.
        assertEquals(HomePageActivity.class.getName(), splash().getComponent().getClassName());

        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = c.get();
        // Each tab switch gets 300 ms of looper time before the test checks which fragment is
        // shown.
        settle(300);
        assertTrue(shown(home) instanceof HomeFragment);
        home.findViewById(R.id.news).performClick();
        settle(300);
        assertTrue(shown(home) instanceof MessagesFragment);
        home.findViewById(R.id.me).performClick();
        settle(300);
        assertTrue(shown(home) instanceof MeFragment);
        home.findViewById(R.id.home).performClick();
        settle(300);
        assertTrue(shown(home) instanceof HomeFragment);
    }

    /**
     * Returns the first fragment that is visible, has a visible view and sits in fl_content, so
     * hidden tab fragments still held by the manager are skipped; returns null when none matches.
     */
    private static Object shown(HomePageActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f.isVisible() && f.getView() != null && f.getView().getVisibility() == View.VISIBLE
                    && f.getId() == R.id.fl_content) return f;
        return null;
    }
}
