/*
 * Covers booking an appointment, both logged in and through the SMS login dialog, then moving its
 * time, reading its record and setting its visit type, all against the stub server. choose()
 * drives the time screen's date and time pickers, only() finds what the booking stored, and
 * record() opens an appointment's record screen once it has loaded. Screens that hand back results
 * are chained by hand. The test takes the started intent, opens the child screen with it, then
 * feeds the child's result code to the parent through receiveResult.
 */
package com.valdenia.family.appoint;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.AppointTimeActivity;
import com.valdenia.family.activity.personinfo.appointment.AppointmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppointApi;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 43-46: booking, changing the time, the appointment's record and its visit type. */
public class BookingTest extends AppointTestBase {

    /** Picks a date and a time with the screen's two pickers. */
    static void choose(AppointTimeActivity a, int y, int m, int d, int h, int min) throws Exception {
        a.findViewById(R.id.app_appointment_date).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence m - 1. For example, choose(a, 2030, 5, 6,
        // 9, 5) sets month index 4, and the booking stores 2030-05-06 09:05:00.
        dp.updateDate(y, m - 1, d);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback run before the time picker opens, so that getLatestDialog returns
        // the new time picker and not the date picker.
        settle(50);
        a.findViewById(R.id.app_appointment_time).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(h, min);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
    }

    static AppointApi.Appointment only(int uid) {
        // Returns the first stored appointment of that user, or null when nothing was booked, so a
        // failed booking shows up at the date assertion.
        return appointments().values().stream().filter(x -> x.userId == uid).findFirst().orElse(null);
    }

    @Test
    public void job43_bookLoggedIn() throws Exception {
        int uid = login();
        AppointTimeActivity a = open(AppointTimeActivity.class, extras("userId", uid));
        // Saving before any date is chosen must only prompt for the date.
        a.findViewById(R.id.save_all_time).performClick();
        assertTrue(dialogs().contains("选择您预约的日期"));
        choose(a, 2030, 5, 6, 9, 5);
        a.findViewById(R.id.save_all_time).performClick();
        // A successful save finishes the screen and starts the record screen for the new id, and
        // the stub logs a message of type 1 for the user.
        waitFor(() -> a.isFinishing());
        assertEquals("2030-05-06 09:05:00", only(uid).appointmentDate);
        Intent i = started(a, AppointmentActivity.class);
        assertEquals(only(uid).idAppointment, i.getIntExtra("idAppointment", 0));
        assertTrue(SERVER.state.messages.stream().anyMatch(m -> m.userId == uid && m.type == 1));
    }

    @Test
    public void job43_bookLoggedOutThenSmsLogin() throws Exception {
        loginAs("", "");
        AppointTimeActivity a = open(AppointTimeActivity.class, extras("userId", 0));
        choose(a, 2030, 7, 8, 14, 30);
        // With userId 0, the save opens the login dialog instead of booking.
        a.findViewById(R.id.save_all_time).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, R.id.ed_phone, "13900001111");
        login.findViewById(R.id.btn_code).performClick();
        // The code is read back from the stub state, so no SMS is needed. The chosen time is
        // booked only after login, under the new user, whose id is then passed to the record
        // screen.
        waitFor(() -> SERVER.state.smsCode("13900001111") != null);
        type(login, R.id.ed_code, SERVER.state.smsCode("13900001111"));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> a.isFinishing());
        State.User u = SERVER.state.userByPhone("13900001111");
        assertEquals("2030-07-08 14:30:00", only(u.id).appointmentDate);
        Intent i = started(a, AppointmentActivity.class);
        assertEquals(u.id, i.getIntExtra("userId", 0));
    }

    static void type(Dialog d, int id, String text) {
        ((android.widget.EditText) d.findViewById(id)).setText(text);
    }

    static AppointmentActivity record(AppointApi.Appointment ap) throws Exception {
        AppointmentActivity a = open(AppointmentActivity.class, extras("userId", ap.userId, "idAppointment", ap.idAppointment));
        // Waits for the record's date label, the sign that the appointment has loaded.
        waitFor(() -> screenText(a).contains("日期时间"));
        return a;
    }

    @Test
    public void job44_changeTheTime() throws Exception {
        int uid = login();
        AppointApi.Appointment ap = appointment(uid, "2030-01-02 10:00:00");
        AppointmentActivity record = record(ap);
        // Row 0 of the record list is the date row, which starts the time screen showing the
        // current date as 2030/01/02.
        tap((ListView) record.findViewById(R.id.appointmen_listview), 0);
        Intent i = started(record, AppointTimeActivity.class);
        AppointTimeActivity a = open(i, AppointTimeActivity.class);
        assertTrue(screenText(a).contains("2030/01/02"));
        choose(a, 2030, 1, 3, 15, 30);
        a.findViewById(R.id.save_all_time).performClick();
        waitFor(() -> a.isFinishing());
        assertEquals("2030-01-03 15:30:00", ap.appointmentDate);
        // Result code 2 tells the record to reload, receiveResult stands in for the activity
        // result, and the record then shows 15:30.
        assertEquals(2, shadowOf(a).getResultCode());
        shadowOf(record).receiveResult(i, 2, null);
        waitFor(() -> screenText(record).contains("15:30"));
    }

    @Test
    public void job45_viewTheRecordAndItsStatus() throws Exception {
        int uid = login();
        // The 2020 date makes the visit a past one, and treatment type 1 shows as 门诊.
        AppointApi.Appointment ap = appointment(uid, "2020-01-02 10:00:00");
        AppointApi.Card k = card(uid, "C-778", "四川大学华西医院");
        ap.idPatientCard = k.idPatientCard;
        ap.idDoctors = doctor(k.idPatientCard, "李医生").idDoctors;
        ap.treatmentType = 1;
        AppointmentActivity a = record(ap);
        String screen = screenText(a);
        assertTrue(screen, screen.contains("门诊") && screen.contains("C-778") && screen.contains("四川大学华西医院")
                && screen.contains("李医生") && screen.contains("已预约"));
        // the visit is past: it cannot stay booked, it can be done
        a.findViewById(R.id.appoint_status).performClick();
        pick("已预约");
        // A past visit cannot stay in the booked state, so a prompt appears, while done is
        // accepted and stored as 3.
        assertTrue(dialogs().contains("请您先调整就诊日期"));
        a.findViewById(R.id.appoint_status).performClick();
        pick("完成");
        waitFor(() -> screenText(a).contains("完成"));
        assertEquals(3, ap.appointmentStatus);
    }

    @Test
    public void job45_unknownAppointmentSaysSo() throws Exception {
        login();
        AppointmentActivity a = open(AppointmentActivity.class, extras("idAppointment", 9999));
        // Id 9999 matches no stub appointment, so loading the record fails with an error dialog.
        waitFor(() -> dialogs().contains("预约信息请求失败"));
    }

    @Test
    public void job46_setTheVisitType() throws Exception {
        int uid = login();
        AppointApi.Appointment ap = appointment(uid, "2030-06-01 10:00:00");
        AppointmentActivity a = record(ap);
        // An unset visit type shows the hint text, row 1 opens the type choice, and 复诊 is stored
        // as treatment type 5.
        assertTrue(screenText(a).contains("如：门诊、急诊、复诊..."));
        tap((ListView) a.findViewById(R.id.appointmen_listview), 1);
        pick("复诊");
        waitFor(() -> ap.treatmentType == 5);
        waitFor(() -> screenText(a).contains("复诊"));
    }
}
