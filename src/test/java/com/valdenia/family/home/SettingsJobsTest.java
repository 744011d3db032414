/*
 * Drives the settings, password, risk questionnaire, medical report and notification screens under
 * Robolectric against the stub server inherited from HomeTestBase. The tests check screen text,
 * started intents and state on the server and in preferences. Each test puts its server and
 * preference state in place first, such as a logged-in user or a server version, and only then
 * opens the activity, because the screens read that state when they are created. Navigation is
 * checked by the class name of the next started activity, and the screen it names is then opened
 * on its own with open.
 */
package com.valdenia.family.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.SplashActivity;
import com.valdenia.family.activity.personinfo.main.TreatmentActivity;
import com.valdenia.family.activity.personinfo.main.report.MedicalreportActivity;
import com.valdenia.family.activity.personinfo.my.EditPasswordActivity;
import com.valdenia.family.activity.personinfo.my.FunctionActivity;
import com.valdenia.family.activity.personinfo.my.SetActivity;
import com.valdenia.family.activity.personinfo.riskprofile.RiskActivity;
import com.valdenia.family.activity.personinfo.user.LoginActivity;
import com.valdenia.family.service.NotificationService;
import com.valdenia.family.util.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-15: settings, password change, heart-risk questionnaire, medical report, push notification. */
public class SettingsJobsTest extends HomeTestBase {

    @Test
    public void settingsShowFeaturesOfferTheUpdateAndLogOut() throws Exception {
        loggedIn("pass123");
        // The asserts below show the app running 1.0 while the server offers 1.1, so the update
        // row leads to an offer dialog rather than the up-to-date message.
        serverVersion("1.1", "1.0");
        sp().setVersionInfo(SERVER.state.version().toString());             // as the splash stores it
        // The version info is stored before the activity is built because the screen fills its
        // version row when it is created.
        SetActivity set = open(SetActivity.class);
        assertTrue(screenText(set).contains("当前版本：1.0"));
        click(set, R.id.rl_set_function);
        assertEquals(FunctionActivity.class.getName(), next(set));
        assertTrue(screenText(open(FunctionActivity.class)).contains("功能介绍"));
        click(set, R.id.rl_set_update);
        assertTrue(dialogsText().contains("发现新版本:1.1"));
        // Declining the offer records the installed version 1.0 as the ignored one, and the
        // asserts after logout show that marker is cleared again.
        clickInDialog(R.id.btn_No);
        assertEquals("1.0", sp().getIgnoreVersion());
        // Logout empties both the user id and the ignore marker in preferences and routes to the
        // login screen, so a new login starts without either.
        click(set, R.id.tv_person_loginout);
        assertEquals("", sp().getUserId());
        assertEquals("", sp().getIgnoreVersion());
        assertEquals(LoginActivity.class.getName(), next(set));
    }

    @Test
    public void settingsSayTheAppIsUpToDate() throws Exception {
        // There is no login and no serverVersion call here: the stored version info alone makes
        // the row read as up to date, both in its label and in the dialog after a tap.
        sp().setVersionInfo(SERVER.state.version().toString());
        SetActivity set = open(SetActivity.class);
        assertEquals("已经是最新版本", ((TextView) set.findViewById(R.id.iv_set_update_next)).getText().toString());
        click(set, R.id.rl_set_update);
        assertTrue(dialogsText().contains("当前已经是最新版本。"));
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        State.User u = loggedIn("old12345");
        SetActivity set = open(SetActivity.class);
        click(set, R.id.rl_set_pass);
        assertEquals(EditPasswordActivity.class.getName(), next(set));
        EditPasswordActivity edit = open(EditPasswordActivity.class);
        // The editor shows the logged-in user's phone number, taken from the server user that
        // loggedIn created.
        assertTrue(screenText(edit).contains(u.phone));
        type(edit, R.id.iv_set_password_old, "old12345");
        type(edit, R.id.iv_set_password_new, "old12345");
        // A new password equal to the old one is refused on the device with a dialog, and the
        // activity stays open for the retry below.
        click(edit, R.id.tv_set_password_ok);
        assertTrue(dialogsText().contains("新密码与原密码一致"));
        // Only the new field is retyped; the old password typed earlier is still in its field.
        type(edit, R.id.iv_set_password_new, "new12345");
        click(edit, R.id.tv_set_password_ok);
        // On success the editor closes itself, so the wait ends on isFinishing before the dialog
        // and server state are checked.
        waitFor(() -> edit.isFinishing());
        assertTrue(dialogsText().contains("修改密码成功"));
        // The stub server keeps the password as DataUtil.md5_32 of the text, so the check compares
        // that hash and not the plain password.
        assertEquals(DataUtil.md5_32("new12345"), u.password);
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        State.User u = loggedIn("old12345");
        EditPasswordActivity edit = open(EditPasswordActivity.class);
        type(edit, R.id.iv_set_password_old, "guess999");
        type(edit, R.id.iv_set_password_new, "new12345");
        click(edit, R.id.tv_set_password_ok);
        // The old password is checked by the server, so the test waits for the refusal dialog
        // instead of asserting at once; the editor stays open and the stored hash is unchanged.
        waitFor(() -> dialogsText().contains("原密码输入错误"));
        assertFalse(edit.isFinishing());
        assertEquals(DataUtil.md5_32("old12345"), u.password);
    }

    @Test
    public void heartRiskQuestionnaireShowsItsResult() throws Exception {
        RiskActivity risk = open(RiskActivity.class);
        assertTrue(screenText(risk).contains("心脏风险评估"));
        // Tapping the result control replaces the questionnaire heading with the result heading on
        // the same activity, which the two asserts check from both sides.
        click(risk, R.id.check_result);
        assertTrue(screenText(risk).contains("评估结果"));
        assertFalse(screenText(risk).contains("心脏风险评估"));
    }

    @Test
    public void medicalReportShowsItsFourParts() throws Exception {
        MedicalreportActivity report = open(MedicalreportActivity.class);
        String text = screenText(report);
        assertTrue(text.contains("体检报告"));
        assertTrue(text.contains("报告图片"));
        // The report shows the current date in yyyy-MM-dd form, so the expected text is built from
        // the clock when the test runs.
        assertTrue(text.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        click(report, R.id.medicalre_upload_button);
        // The upload button starts the system picker for a result; only the action of that intent
        // is checked.
        assertEquals(Intent.ACTION_PICK, shadowOf(report).getNextStartedActivityForResult().intent.getAction());
        click(report, R.id.medicalre_top_back);
        // The back control finishes the report screen.
        assertTrue(report.isFinishing());
        assertFalse(open(TreatmentActivity.class).isFinishing());
    }

    @Test
    public void pushNotificationShowsAndOpensTheApp() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
                .putExtra("title", "预约提醒").putExtra("content", "您明天9:30有一个就诊预约");
        // startCommand delivers the push intent with start id 1, and the service reads the title
        // and content from its extras.
        Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read back under id 1 from the shadow of the system
        // NotificationManager.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("预约提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您明天9:30有一个就诊预约", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; its saved intent shows that tapping the
        // notification starts the splash screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }
}
