/*
 * Exercises ModifyPersonalActivity for one's own profile and for a member one created. The
 * own-profile test edits the name on PersonNameActivity and feeds its result back by hand. It
 * picks illnesses and allergies from list dialogs, sex and smoking from wheels, and writes the
 * camera photo itself. It then presses back and checks that every edit reached the server's User.
 * The member tests build a status-2 user whose create_by is the logged-in user, then either delete
 * it or give it a phone through CreatememberThreeActivity.
 */
package com.valdenia.family.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.user.CreatememberThreeActivity;
import com.valdenia.family.activity.personinfo.user.ModifyPersonalActivity;
import com.valdenia.family.activity.personinfo.user.PersonNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 (view and edit a profile) and 24 (a member I created: delete, or give a login). */
public class ProfileJobsTest extends UserTestBase {

    /**
     * Waits for the height unit to appear on screen, taken as the sign that the profile from the
     * server has been shown.
     */
    static Activity profile(Intent extras) throws Exception {
        Activity a = open(ModifyPersonalActivity.class, extras);
        waitFor(() -> screenText(a).contains("厘米"));
        return a;
    }

    /** Job 23: rename, pick and add past illnesses, new avatar; back saves to the server. */
    @Test
    public void editOwnProfile() throws Exception {
        String phone = phone();
        State.User u = user(phone, "pw1234", 1);
        loginAs("" + u.id, "c");
        // isOwner true with isLogin false opens the logged-in user's own profile.
        Activity a = profile(new Intent().putExtra("isOwner", true).putExtra("isLogin", false));
        assertTrue(screenText(a).contains(phone) && screenText(a).contains("170厘米"));
        // name
        click(a, R.id.rl_person_name);
        Activity n = follow(a, PersonNameActivity.class);
        type(n, R.id.edit_name, "新名字");
        click(n, R.id.tv_right);
        // Robolectric does not pass results between separately built activities, so the name
        // screen's result code and intent are delivered to the profile by hand.
        shadowOf(a).receiveResult(n.getIntent(), shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
        // past illnesses: one from the list, one typed in (an empty name is refused)
        waitFor(() -> { click(a, R.id.llv_person_historymedical); return ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_medicalhistory) != null; });
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.list_medicalhistory);
        shadowOf(list).performItemClick(0);
        // Reads the first item's title from a freshly built adapter view so the profile can later
        // be checked for it.
        String first = ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_title)).getText().toString();
        // The first press has an empty name and must be refused.
        d.findViewById(R.id.btn_addhistory).performClick();
        assertTrue(dialogsText().contains("请输入疾病名称"));
        ((android.widget.EditText) d.findViewById(R.id.edit_addhistory)).setText("偏头痛");
        d.findViewById(R.id.btn_addhistory).performClick();
        // Confirming keeps both the picked and the typed illness.
        d.findViewById(R.id.positiveButton).performClick();
        assertTrue(screenText(a).contains(first) && screenText(a).contains("偏头痛"));
        // family illnesses and allergies: the first of each list; sex and smoking from the wheels
        for (int row : new int[]{R.id.llv_person_familymedical, R.id.rl_person_lastmedical}) {
            click(a, row);
            Dialog p = ShadowDialog.getLatestDialog();
            shadowOf((ListView) p.findViewById(R.id.list_medicalhistory)).performItemClick(0);
            p.findViewById(R.id.positiveButton).performClick();
        }
        for (int row : new int[]{R.id.rl_person_sex, R.id.rl_person_smoke}) {
            click(a, row);
            // Confirms each wheel's current selection, expected to be saved as gender 1 and smoker
            // "2".
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_item_ok).performClick();
        }
        // avatar from the camera (the media scanner Android asks about a file:// output is stood in)
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        click(a, R.id.roundimage_portrait);
        // Item 0 of the avatar chooser is the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = started(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // This is the file the app asked the camera to write; the test writes a 400×400 PNG there
        // in the camera's place.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with null data means the app must read the photo from the output file it
        // chose.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits both for an object under headImg/ in the server's store and for the static
        // headImgUrl to point at one.
        waitFor(() -> SERVER.state.objects.keySet().stream().anyMatch(k -> k.contains("headImg/"))
                && !ModifyPersonalActivity.headImgUrl.isEmpty() && ModifyPersonalActivity.headImgUrl.contains("headImg/"));
        // Pressing back saves the profile; the screen finishes once it has.
        click(a, R.id.iv_back);
        waitFor(a::isFinishing);
        assertEquals("新名字", u.nickName);
        assertEquals("新名字", sp().getUserName());
        // Two past illnesses: the one picked from the list and the one typed in.
        assertEquals(2, u.usermappastmedicals.size());
        assertTrue(u.usermappastmedicals.toString().contains("偏头痛"));
        assertEquals(1, u.usermapfamilymedicals.size());
        assertEquals(1, u.userallergyhistories.size());
        assertEquals(1, u.gender);
        assertEquals("2", u.isSmoker);
        // The saved avatar URL must point at the stub server's bucket path.
        assertTrue(u.headImg.startsWith("http://" + SERVER.address() + "/your-head-bucket/headImg/"));
        // Cutting the URL at the bucket name gives the key "your-head-bucket/headImg/...", which
        // must exist in the server's objects.
        assertTrue(SERVER.state.objects.containsKey(u.headImg.substring(u.headImg.indexOf("your-head-bucket/"))));
    }

    /** Android (target < 30) has the media scanner turn a camera's file:// output into its own uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call, whatever the method, with EXTRA_STREAM set to a file Uri for the
         * path passed as arg.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The other operations do nothing and return true, null or 0; only call is used.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A status-2 member without a password whose create_by is the given user, so that user counts
     * as its creator.
     */
    static State.User created(State.User me) {
        State.User m = user(phone(), null, 2);
        m.create_by = me.id;
        return m;
    }

    /**
     * isOwner false and isLogin true, with the member's id and name, open another user's profile
     * rather than the logged-in user's own.
     */
    static Intent memberExtras(State.User m) {
        return new Intent().putExtra("isOwner", false).putExtra("isLogin", true)
                .putExtra("userId", "" + m.id).putExtra("userName", m.nickName);
    }

    /** Job 24: a member I created can be deleted from its profile. */
    @Test
    public void deleteCreatedMember() throws Exception {
        State.User me = user(phone(), "pw1234", 1), m = created(me);
        loginAs("" + me.id, "c");
        Activity a = profile(memberExtras(m));
        assertTrue(screenText(a).contains("删除") && screenText(a).contains("创建账号"));
        click(a, R.id.delete);
        // The left button cancels, so after settling the member must still exist on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_left).performClick();
        settle(200);
        assertTrue(SERVER.state.user(m.id) != null);
        click(a, R.id.delete);
        // The confirmation text names the member being deleted.
        assertTrue(dialogsText().contains("您确定要删除" + m.nickName));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        assertNull(SERVER.state.user(m.id));
        assertTrue(dialogsText().contains("删除成功"));
    }

    /** Job 24: ... or given a login: its phone gets an invitation code. */
    @Test
    public void giveCreatedMemberALogin() throws Exception {
        // other is already registered, so its phone must be refused for the member.
        State.User me = user(phone(), "pw1234", 1), m = created(me), other = user(phone(), "x", 1);
        loginAs("" + me.id, "c");
        Activity a = profile(memberExtras(m));
        click(a, R.id.tv_person_family);
        Activity t = follow(a, CreatememberThreeActivity.class);
        type(t, R.id.edit_phone, other.phone);
        click(t, R.id.btn_complete);
        waitFor(() -> dialogsText().contains("该手机号已注册，请重新输入"));
        String phone = phone();
        type(t, R.id.edit_phone, phone);
        click(t, R.id.btn_complete);
        assertEquals(MainActivity.class.getName(), started(t).getComponent().getClassName());
        // m is checked directly, the object the test expects the server to update in place.
        assertEquals(phone, m.phone);
        assertFalse(m.verifyCode.isEmpty());
    }
}
