/*
 * Sets up the server data the family tests start from and opens the circle screen. user and family
 * write users and families into SERVER.state, and family holds that lock for the whole build.
 * login signs the device in as a user and saves the nick name. openMain starts MainActivity with
 * isGuide false and waits for the circle to load.
 */
package com.valdenia.family.family;

import android.content.Intent;

import com.valdenia.family.AppTest;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.util.SharePreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** Users and families on the stub server, and MainActivity started as its callers start it. */
public abstract class FamilyTestBase extends AppTest {

    /**
     * createBy 0 makes a self-registered user with status 1; any other value marks a user created
     * by that id, with status 2. Gender is always 1.
     */
    static State.User user(String nickName, int createBy) {
        State.User u = new State.User();
        u.nickName = nickName;
        u.gender = 1;
        u.status = createBy == 0 ? 1 : 2;
        u.create_by = createBy;
        return SERVER.state.addUser(u);
    }

    /** A family on the server; the first user is its owner. */
    static State.Family family(String name, State.User... members) {
        // The whole build holds the lock, so the new id, the invite code and the map entry are
        // made without the server state changing midway.
        synchronized (SERVER.state) {
            State.Family f = new State.Family();
            f.id = SERVER.state.nextId("family");
            f.familyName = name;
            f.familyCode = SERVER.state.newInviteCode();
            f.createDate = State.now();
            f.updateDate = f.createDate;
            // The first user passed becomes the owner (isOwner 1) and the rest get 0; with no
            // users passed, the family has no owner.
            for (int i = 0; i < members.length; i++) addMember(f, members[i].id, i == 0 ? 1 : 0);
            SERVER.state.families.put(f.id, f);
            return f;
        }
    }

    private static void addMember(State.Family f, int userId, int isOwner) {
        State.Member m = new State.Member();
        m.userId = userId;
        m.isOwner = isOwner;
        f.members.add(m);
    }

    static void login(State.User u) {
        loginAs("" + u.id, "code" + u.id);
        new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "").setUserName(u.nickName);
    }

    /**
     * Each call builds a new util with the same arguments that login and ChartTestBase use.
     */
    static SharePreferenceUtil sp() {
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "");
    }

    /** MainActivity as CreatememberTowActivity and the profile start it, after the circle has loaded. */
    static MainActivity openMain() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        i.putExtra("isGuide", false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        settle(500);
        return a;
    }

    static int members(State.Family f) {
        // Read under the lock because waitFor polls this while the server may be adding a member.
        synchronized (SERVER.state) {
            return f.members.size();
        }
    }
}
