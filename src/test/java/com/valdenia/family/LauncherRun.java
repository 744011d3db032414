/*
 * Launches the app twice in one test. Each time it runs the splash screen to find the screen it
 * opens, starts that screen and prints its visible texts. A home screen is walked through its
 * three tabs; any other screen prints the stored first-run flag. Both launches share preferences,
 * so the second launch shows the state the first one left behind.
 */
package com.valdenia.family;

import android.app.Activity;
import android.content.Intent;

import com.valdenia.family.activity.personinfo.main.HomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not part of the suite: starts the app from its launcher as a user does and prints what each
 * screen shows. Run it by name (README).
 */
public class LauncherRun extends AppTest {

    @Test
    public void run() throws Exception {
        for (int launch = 1; launch <= 2; launch++) {
            Intent next = StartTest.splash();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            settle(1500);
            print("launch " + launch + ": " + screen.getClass().getSimpleName(), screen);
            if (screen instanceof HomePageActivity) {
                // Tabs are clicked in this order and each one is printed after 1 s of settling,
                // ending back on home.
                int[] tabs = {R.id.news, R.id.me, R.id.home};
                for (int tab : tabs) {
                    screen.findViewById(tab).performClick();
                    settle(1000);
                    print("tab " + screen.getResources().getResourceEntryName(tab), screen);
                }
            } else {
                com.valdenia.family.util.SharePreferenceUtil sp =
                        new com.valdenia.family.util.SharePreferenceUtil(screen, "");
                System.out.println("(tutorial shown; first-run flag now " + sp.getIsFristLogin() + ")");
            }
        }
    }

    private static void print(String title, Activity a) {
        System.out.println("=== " + title + "\n" + screenText(a).replace(" | ", "\n"));
    }
}
