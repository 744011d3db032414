/*
 * Covers linking past illnesses, the assembled visit report with its share, and the visit details
 * screen, each against data seeded on the stub server for one appointment. Data goes in through
 * the user's past-medical array, records().desc, advice and report, and preferences. The tests
 * check what the screens show, the result code they return, the server's records, and the
 * Appointment entry in ACache that each screen updates. The share is checked through the share
 * library's counter and last parameters, matched against the share path the server recorded for
 * this appointment.
 */
package com.valdenia.family.record;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.DetailsActivity;
import com.valdenia.family.activity.personinfo.appointment.DetailsReasonActivity;
import com.valdenia.family.activity.personinfo.appointment.DiagnoseReportActivity;
import com.valdenia.family.activity.personinfo.appointment.RelateHistoryActivity;
import com.valdenia.family.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import simplecache.ACache;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 57, 58 and 60: illnesses linked to a visit, the visit report and its share, the visit details. */
public class VisitRecordTest extends RecordTestBase {

    /**
     * Parses a JSON object literal for the server maps; input that is not an object throws.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    public void linkPastIllnessesToTheVisit() throws Exception {
        State.User u = login();
        // Two past illnesses are listed, one of type 1 with a pastmedical id and one of type 2
        // with id 0; only the second is picked below.
        u.usermappastmedicals = JsonParser.parseString("[{\"id\":1,\"userId\":" + u.id + ",\"type\":1,\"pastmedicalId\":1,"
                + "\"pastmedicalname\":\"高血压\"},{\"id\":2,\"userId\":" + u.id + ",\"type\":2,\"pastmedicalId\":0,"
                + "\"pastmedicalname\":\"痛风\"}]").getAsJsonArray();
        int id = appointment(u);
        // An empty cache entry means nothing is linked yet, so no row starts selected.
        ACache.get(RuntimeEnvironment.getApplication()).put("Appointment_RelateMedical", "");
        RelateHistoryActivity a = Robolectric.buildActivity(RelateHistoryActivity.class,
                new Intent().putExtra("userId", u.id).putExtra("idAppointment", id)).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.relativeHistoryListview);
        waitFor(() -> lv.getChildCount() == 2);
        assertTrue(screenText(a).contains("高血压") && screenText(a).contains("痛风"));
        lv.performItemClick(lv.getChildAt(1), 1, 1);                           // 痛风 was part of this visit
        a.findViewById(R.id.tv_back).performClick();
        waitFor(a::isFinishing);
        // Back saves the selection with result code 2; the server then holds exactly the picked
        // illness, under medicalName.
        assertEquals(2, shadowOf(a).getResultCode());
        JsonArray linked = records().medicals.get(id);
        assertEquals(1, linked.size());
        assertEquals("痛风", linked.get(0).getAsJsonObject().get("medicalName").getAsString());
        assertTrue(ACache.get(a).getAsString("Appointment").contains("痛风"));
    }

    @Test
    public void visitReportIsAssembledAndShared() throws Exception {
        State.User u = login();
        // The report header reads name, gender and birthday from preferences, so they are set
        // before the activity is built.
        SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "");
        sp.setUserName("王芳");
        sp.setGender(2);
        sp.setBirthday("1970-05-01");
        int id = appointment(u);
        // Seeds the three parts of the report on the server; none of them has images, so the
        // report needs no image downloads.
        records().desc.put(id, json("{\"idDiseaseDesc\":1,\"idAppointment\":" + id + ",\"diseaseDesc\":\"胸闷气短\","
                + "\"treatmentReason\":\"复查血压\",\"imgCount\":0,\"diseasedescimgs\":[]}"));
        records().advice.put(id, json("{\"idDoctorAdvice\":1,\"idAppointment\":" + id + ",\"doctorAdvice\":\"低盐饮食\","
                + "\"imgCount\":0,\"doctoradviceimgs\":[]}"));
        records().report.put(id, json("{\"idClinicReport\":1,\"idAppointment\":" + id + ",\"clinicDesc\":\"血压偏高\","
                + "\"imgCount\":0,\"clinicreportimgs\":[]}"));
        DiagnoseReportActivity a = Robolectric.buildActivity(DiagnoseReportActivity.class, new Intent()
                .putExtra("appointmentId", id).putExtra("userId", u.id).putExtra("isexample", false)).setup().get();
        waitFor(() -> screenText(a).contains("血压偏高"));
        String shown = screenText(a);
        // The appointment date is shown with slashes, and the reason and description from the desc
        // record appear near the top of the report.
        assertTrue(shown, shown.contains("王芳") && shown.contains("2026/12/20") && shown.contains("复查血压")
                && shown.contains("胸闷气短"));
        ListView rows = (ListView) a.findViewById(R.id.list_view);
        // The list lays out only visible rows, so the advice at its end reaches the screen text
        // only after scrolling.
        rows.setSelection(rows.getCount() - 1);                               // scroll to the doctor's advice
        waitFor(() -> screenText(a).contains("低盐饮食"));
        // The count is taken before the tap so the check is relative to shares made by earlier
        // tests.
        int shares = Platform.getShareCount();
        a.findViewById(R.id.diagonse_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_sheet_wechat) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_sheet_wechat).performClick();
        assertEquals(shares + 1, Platform.getShareCount());
        String path = null;
        // The server records each share as a path mapped to an appointment id; the path for this
        // appointment must end the shared URL.
        for (java.util.Map.Entry<String, Integer> e : records().shares.entrySet()) if (e.getValue() == id) path = e.getKey();
        assertTrue(Platform.getLastShareParams().getUrl().endsWith("/discovery/summary/" + path));
    }

    @Test
    public void visitDetailsAreSaved() throws Exception {
        State.User u = login();
        int id = appointment(u);
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("userId", u.id).putExtra("idAppointment", id)).setup().get();
        a.findViewById(R.id.llv_type).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // The type choice is made in a list dialog; row 1 is saved on the server as treatmentType
        // 2.
        ListView list = (ListView) types.findViewById(R.id.list_dialog);
        shadowOf(list).performItemClick(1);                                     // 住院
        a.findViewById(R.id.llv_why).performClick();
        // The reason is entered on its own screen, built from the started intent, which hands the
        // text back through its result intent when it closes by back.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        DetailsReasonActivity r = Robolectric.buildActivity(DetailsReasonActivity.class, started).setup().get();
        ((EditText) r.findViewById(R.id.et_details_reason)).setText("术后复查");
        r.findViewById(R.id.iv_details_reason_back).performClick();
        shadowOf(a).receiveResult(started, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        assertTrue(screenText(a).contains("住院") && screenText(a).contains("术后复查"));
        a.findViewById(R.id.tv_details_save).performClick();
        waitFor(a::isFinishing);
        // Save closes the screen with result code 2; the server's details record and the cached
        // Appointment entry both carry the reason.
        assertEquals(2, shadowOf(a).getResultCode());
        JsonObject d = records().details.get(id);
        assertEquals(2, d.get("treatmentType").getAsInt());
        assertEquals("术后复查", d.get("treatmentReason").getAsString());
        assertTrue(ACache.get(a).getAsString("Appointment").contains("术后复查"));
    }
}
