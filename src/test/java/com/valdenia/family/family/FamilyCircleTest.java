package com.valdenia.family.family;

import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.bean.FamilyPersonBean;
import com.valdenia.family.controller.FamilyContrlloer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 27: the family circle, from the server into SQLite and onto the screen. */
public class FamilyCircleTest extends FamilyTestBase {

    @Test
    public void membersFromServerAreStoredAndShownInTheCircle() throws Exception {
        State.User me = user("爸爸", 0);
        State.User mum = user("妈妈", 0);
        State.User grandpa = user("爷爷", me.id);
        State.Family f = family("幸福一家", me, mum, grandpa);
        login(me);

        MainActivity a = openMain();

        List<FamilyPersonBean> stored = new FamilyContrlloer(RuntimeEnvironment.getApplication()).getFamilyPerson("" + f.id);
        assertEquals(3, stored.size());
        assertEquals("" + f.id, sp().getFamilyId());
        String screen = screenText(a);
        assertTrue(screen, screen.contains("幸福一家"));
        assertTrue(screen, screen.contains("爸爸") && screen.contains("妈妈") && screen.contains("爷爷"));
        assertTrue(screen, screen.contains("待添加"));
    }
}
