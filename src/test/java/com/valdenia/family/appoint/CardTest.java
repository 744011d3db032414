/*
 * Exercises visit cards and doctors against the stub server. It covers linking a card to an
 * appointment, paging and deleting cards with an offline cache, and creating a card through the
 * hospital search. It also covers adding, editing and deleting doctors, and setting an
 * appointment's hospital and doctor. Child screens are chained by hand: the test opens the started
 * intent, then hands the result code, with any result intent, back through receiveResult.
 * Assertions read the stub's cards(), doctors() and appointment objects directly, and the server
 * changes these in place, so a field such as ap.idPatientCard changes under the test after a save.
 */
package com.valdenia.family.appoint;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.AppointmentActivity;
import com.valdenia.family.activity.personinfo.appointment.PatientCardActivity;
import com.valdenia.family.activity.personinfo.appointment.SearchMedicalActivity;
import com.valdenia.family.activity.personinfo.visitcard.DoctorActivity;
import com.valdenia.family.activity.personinfo.visitcard.HospialAndDoctorActivity;
import com.valdenia.family.activity.personinfo.visitcard.VisitManageActivity;
import com.valdenia.family.activity.personinfo.visitcard.VisiteListActivity;
import com.valdenia.family.adapter.TreateCardAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import simplecache.ACache;
import stubserver.AppointApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 47-51: visit cards, their doctors, and an appointment's card, hospital and doctor. */
public class CardTest extends AppointTestBase {

    @Test
    public void job47_linkACardToTheAppointment() throws Exception {
        int uid = login();
        AppointApi.Card k = card(uid, "K-47", "成都市第一人民医院");
        AppointApi.Appointment ap = appointment(uid, "2030-03-01 09:00:00");
        VisiteListActivity a = open(VisiteListActivity.class, extras("idAppointment", ap.idAppointment, "userId", uid));
        waitFor(() -> screenText(a).contains("K-47"));
        // Tapping the card links it: the stub sets the appointment's card id, the screen finishes
        // with result code 2, and the cached Appointment string in ACache carries the card number.
        tap((ListView) a.findViewById(R.id.lv_visitlist), 0);
        waitFor(() -> a.isFinishing());
        assertEquals(k.idPatientCard, ap.idPatientCard);
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(ACache.get(a).getAsString("Appointment").contains("K-47"));
    }

    @Test
    public void job48_listPageAndDeleteCards() throws Exception {
        int uid = login();
        for (int n = 1; n <= 11; n++) card(uid, "N" + n, "医院" + n);
        PatientCardActivity a = open(PatientCardActivity.class, extras());
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.refresh_listview);
        // The pull-to-refresh list wraps its adapter the same way as the appointment list, so
        // TreateCardAdapter is unwrapped from HeaderViewListAdapter.
        final TreateCardAdapter ad = (TreateCardAdapter) ((android.widget.HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
        // Eleven cards give a first page of 11 rows: the example card plus ten of the cards.
        waitFor(() -> ad.list.size() == 11);
        assertTrue(screenText(a).contains("成都中医药大学附属医院"));
        // The private pull-up listener is called by reflection to load page two, which brings the
        // eleventh card, for 12 rows.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
        waitFor(() -> ad.list.size() == 12);
        String last = ad.list.get(11).getPatientCardNum();
        // The last card sits at adapter index 11, which is list position 12 once the header is
        // counted.
        longPress(ptr.getRefreshableView(), 12);
        press("删除");
        waitFor(() -> ad.list.size() == 11);
        assertTrue(cards().values().stream().noneMatch(c -> last.equals(c.patientCardNum)));
        assertTrue(dialogs().contains("删除成功"));
        // offline: the example and the remaining cards, each once
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PullToRefreshListView off = (PullToRefreshListView) open(PatientCardActivity.class, extras()).findViewById(R.id.refresh_listview);
        TreateCardAdapter offline = (TreateCardAdapter) ((android.widget.HeaderViewListAdapter) off.getRefreshableView().getAdapter()).getWrappedAdapter();
        // Offline, the cache holds the example and the ten cards left, 11 in all, with no
        // duplicates from page one and no trace of the deleted card.
        assertEquals(11, offline.list.size());
        assertTrue(offline.list.stream().noneMatch(c -> last.equals(c.getPatientCardNum())));
    }

    @Test
    public void job49_createACardWithTheHospitalSearch() throws Exception {
        int uid = login();
        VisitManageActivity a = open(VisitManageActivity.class, extras("isCreate", true, "userId", uid));
        // Saving with no card number is refused with a prompt.
        a.findViewById(R.id.tv_save).performClick();
        assertTrue(dialogs().contains("请填写就诊卡号"));
        a.findViewById(R.id.im_sreach).performClick();
        Intent i = started(a, SearchMedicalActivity.class);
        SearchMedicalActivity s = open(i, SearchMedicalActivity.class);
        type(s, R.id.ed_search_keyword, "华西");
        s.findViewById(R.id.tv_search_go).performClick();
        ListView results = (ListView) s.findViewById(R.id.lv_search_result);
        // The keyword matches one stub hospital, and tapping it sets result code 1, whose result
        // intent carries the hospital back to the card screen.
        waitFor(() -> results.getAdapter().getCount() == 1);
        tap(results, 0);
        assertEquals(1, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(i, 1, shadowOf(s).getResultIntent());
        type(a, R.id.ed_vivit_card, "HX-0001");
        a.findViewById(R.id.tv_save).performClick();
        waitFor(() -> cards().values().stream().anyMatch(c -> c.userId == uid));
        AppointApi.Card k = cards().values().stream().filter(c -> c.userId == uid).findFirst().get();
        assertEquals("四川大学华西医院", k.hospitalName);
        // The hospital name and latitude come from the search result and not from any typed field.
        assertEquals("30.6423", k.hospitalLat);
        assertEquals(uid, k.userId);
        // edit it: a new phone number
        VisitManageActivity e = open(VisitManageActivity.class, extras("isCreate", false, "idPatientCard", k.idPatientCard));
        waitFor(() -> screenText(e).contains("HX-0001"));
        type(e, R.id.ed_vivit_phone, "028-999");
        e.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "028-999".equals(k.hospitalPhone));
        // Editing only the phone must keep the latitude that the search set.
        assertEquals("30.6423", k.hospitalLat);
    }

    @Test
    public void job50_addEditAndDeleteADoctor() throws Exception {
        int uid = login();
        AppointApi.Card k = card(uid, "D-50", "四川省人民医院");
        // Saving without a name is refused, and the title picked from the list is stored as doctor
        // level 4.
        DoctorActivity a = open(DoctorActivity.class, extras("isCreate", 1, "idPatientCard", k.idPatientCard));
        a.findViewById(R.id.save).performClick();
        assertTrue(dialogs().contains("请输入医生姓名"));
        type(a, R.id.doctor_name, "张医生");
        type(a, R.id.doctor_department, "心内科");
        a.findViewById(R.id.doctor_title).performClick();
        pick("主任医师");
        a.findViewById(R.id.save).performClick();
        waitFor(() -> dialogs().contains("添加成功"));
        AppointApi.Doctor d = doctors().values().stream().filter(x -> x.idPatientCard == k.idPatientCard).findFirst().get();
        assertEquals(4, d.doctorLevel);
        // Result code 2 is read only after later(3), once the success dialog has shown.
        later(3);
        assertEquals(2, shadowOf(a).getResultCode());
        // edit from the card screen's doctor row
        VisitManageActivity card = open(VisitManageActivity.class, extras("isCreate", false, "idPatientCard", k.idPatientCard));
        waitFor(() -> screenText(card).contains("张医生"));
        // Row 0 of the card's doctor list starts the doctor screen for that doctor, and saving a
        // new name updates the stub record in place.
        tap((ListView) card.findViewById(R.id.lv_doctor), 0);
        DoctorActivity edit = open(started(card, DoctorActivity.class), DoctorActivity.class);
        type(edit, R.id.doctor_name, "张主任");
        edit.findViewById(R.id.save).performClick();
        waitFor(() -> "张主任".equals(d.doctorName));
        // delete asks first
        row((ListView) card.findViewById(R.id.lv_doctor), 0).findViewById(R.id.iv_delete).performClick();
        // Only the confirm after the delete icon removes the doctor from the stub.
        press("确定");
        waitFor(() -> !doctors().containsKey(d.idDoctors));
    }

    @Test
    public void job51_hospitalAndDoctorOfAnAppointment() throws Exception {
        int uid = login();
        AppointApi.Appointment ap = appointment(uid, "2030-05-05 09:00:00");
        cached(ap);
        AppointmentActivity record = open(AppointmentActivity.class, extras("userId", uid, "idAppointment", ap.idAppointment));
        // Waits for the hospital row's hint as the sign that the record has loaded, and row 3 then
        // opens the hospital and doctor screen.
        waitFor(() -> screenText(record).contains("我去的医院是..."));
        tap((ListView) record.findViewById(R.id.appointmen_listview), 3);
        Intent i = started(record, HospialAndDoctorActivity.class);
        HospialAndDoctorActivity a = open(i, HospialAndDoctorActivity.class);
        a.findViewById(R.id.tv_visite_save).performClick();
        // Saving with neither a hospital nor a doctor is refused.
        assertTrue(dialogs().contains("请输入医院或医生信息"));
        type(a, R.id.ed_visit_hospital, "成都市第三人民医院");
        a.findViewById(R.id.ed_visit_doctor_add).performClick();
        Intent di = started(a, DoctorActivity.class);
        DoctorActivity doc = open(di, DoctorActivity.class);
        type(doc, R.id.doctor_name, "刘医生");
        doc.findViewById(R.id.save).performClick();
        // The doctor screen's own result code is passed on to the parent so that it picks up the
        // new doctor.
        shadowOf(a).receiveResult(di, shadowOf(doc).getResultCode(), null);
        a.findViewById(R.id.tv_visite_save).performClick();
        waitFor(() -> a.isFinishing());
        // Saving gives the appointment a card holding the typed hospital and links the new doctor,
        // and result 2 then makes the record show that doctor.
        AppointApi.Card k = cards().get(ap.idPatientCard);
        assertEquals("成都市第三人民医院", k.hospitalName);
        assertEquals("刘医生", doctors().get(ap.idDoctors).doctorName);
        shadowOf(record).receiveResult(i, 2, null);
        waitFor(() -> screenText(record).contains("刘医生"));
    }

    @Test
    public void job51_uncheckedDoctorDeletedAfterConfirming() throws Exception {
        int uid = login();
        AppointApi.Card k = card(uid, "E-51", "四川省人民医院");
        AppointApi.Appointment ap = appointment(uid, "2030-05-05 09:00:00");
        ap.idPatientCard = k.idPatientCard;
        AppointApi.Doctor d = doctor(k.idPatientCard, "甲医生");
        cached(ap);
        HospialAndDoctorActivity a = open(HospialAndDoctorActivity.class,
                extras("appointmentId", ap.idAppointment, "hastreateCard", true, "idPatientCard", k.idPatientCard));
        ListView lv = (ListView) a.findViewById(R.id.lv_doctor);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // Deleting an unchecked doctor asks first; confirming removes both the row and the stub
        // doctor and closes the dialog.
        row(lv, 0).findViewById(R.id.im_visite_doctor_delete).performClick();
        assertTrue(dialogs().contains("您确定要将这位医生彻底删除吗？"));
        press("确定");
        waitFor(() -> lv.getAdapter().getCount() == 0);
        assertFalse(doctors().containsKey(d.idDoctors));
        assertFalse(dialogs().contains("您确定要将这位医生彻底删除吗？"));
    }
}
