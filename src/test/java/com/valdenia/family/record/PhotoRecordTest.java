package com.valdenia.family.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.ConditionDescripAcitivty;
import com.valdenia.family.activity.personinfo.appointment.DoctorSayAcitivty;
import com.valdenia.family.activity.personinfo.appointment.ReportAcitivty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import com.valdenia.family.view.ImageDialog;

import android.widget.ListView;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 52-54: symptoms, doctor's advice and report results, each with a photo through the image store. */
public class PhotoRecordTest extends RecordTestBase {

    private <T extends Activity> T open(Class<T> c, int userId, int idAppointment, boolean isCreate) {
        Intent i = new Intent().putExtra("userId", userId).putExtra("idAppointment", idAppointment)
                .putExtra("isExample", false).putExtra("isCreate", isCreate);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Taps the grid cell at a position, as a user does. */
    private static void tapCell(Activity a, int gridId, int position) {
        GridView g = (GridView) a.findViewById(gridId);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        g.performItemClick(g.getChildAt(position), position, position);
    }

    /** Waits until the photo of the first grid cell has reached the image store. */
    private String uploaded(String type) throws Exception {
        waitFor(() -> { synchronized (SERVER.state) { for (String k : SERVER.state.objects.keySet()) if (k.contains("-" + type + "-")) return true; } return false; });
        synchronized (SERVER.state) { for (String k : SERVER.state.objects.keySet()) if (k.contains("-" + type + "-")) return k; }
        return null;
    }

    @Test
    public void symptomsWithPhotoAreSavedAndShownBack() throws Exception {
        State.User u = login();
        ConditionDescripAcitivty a = open(ConditionDescripAcitivty.class, u.id, 41, true);
        a.findViewById(R.id.tv_save).performClick();                       // nothing entered yet
        assertTrue(dialogTexts().contains("请输入原因、症状描述或上传照片"));
        ((EditText) a.findViewById(R.id.et_reason)).setText("复查");
        ((EditText) a.findViewById(R.id.et_disorder_content)).setText("头痛三天，夜间加重");
        tapCell(a, R.id.gridView, 0);
        pickFromAlbum(a, albumPhoto(640, 480));
        String stored = uploaded("1");
        waitFor(() -> a.mapGridViewItem.get(a.list.get(0)).getImgStatus() == 0 && a.updateImgList.size() == 1);
        a.findViewById(R.id.tv_save).performClick();
        waitClock(a::isFinishing);
        assertTrue(dialogTexts().contains("症状描述保存成功"));
        JsonObject desc = records().desc.get(41);
        assertEquals("头痛三天，夜间加重", desc.get("diseaseDesc").getAsString());
        assertEquals("复查", desc.get("treatmentReason").getAsString());
        String key = desc.getAsJsonArray("diseasedescimgs").get(0).getAsJsonObject().get("imgKey").getAsString();
        assertTrue(stored.endsWith(key));
        assertTrue(key.startsWith(u.id + "/" + u.id + "-1-"));

        // reopened for editing, the photo comes back from the image store as a thumbnail
        ConditionDescripAcitivty b = open(ConditionDescripAcitivty.class, u.id, 41, false);
        waitFor(() -> b.list.size() == 1 && b.mapGridViewItem.get(key).getBitmap() != null);
        assertEquals("头痛三天，夜间加重", ((EditText) b.findViewById(R.id.et_disorder_content)).getText().toString());
        Bitmap thumb = b.mapGridViewItem.get(key).getBitmap();
        assertEquals(280, thumb.getWidth());
        tapCell(b, R.id.gridView, 0);                                        // the full image
        ImageView big = ((ImageDialog) ShadowDialog.getLatestDialog()).getImageView();
        waitFor(() -> ((BitmapDrawable) big.getDrawable()).getBitmap() != thumb);
    }

    @Test
    public void doctorsAdviceWithPhotoIsSaved() throws Exception {
        State.User u = login();
        DoctorSayAcitivty a = open(DoctorSayAcitivty.class, u.id, 42, true);
        a.findViewById(R.id.tv_save).performClick();
        assertTrue(dialogTexts().contains("请输入医生建议或者上传照片"));
        ((EditText) a.findViewById(R.id.et_content_doc)).setText("低盐饮食，两周后复诊");
        tapCell(a, R.id.gv_dialog_doc, 0);
        pickFromAlbum(a, albumPhoto(300, 200));
        uploaded("6");
        waitFor(() -> a.updateImgList.size() == 1);
        a.findViewById(R.id.tv_save).performClick();
        waitClock(a::isFinishing);
        assertEquals(4, shadowOf(a).getResultCode());
        JsonObject advice = records().advice.get(42);
        assertEquals("低盐饮食，两周后复诊", advice.get("doctorAdvice").getAsString());
        assertEquals(1, advice.getAsJsonArray("doctoradviceimgs").size());
    }

    @Test
    public void reportPhotoIsFiledUnderItsCategory() throws Exception {
        State.User u = login();
        ReportAcitivty a = open(ReportAcitivty.class, u.id, 43, true);
        tapCell(a, R.id.report_grid_view, 0);
        ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_listview);
        shadowOf(types).performItemClick(3);                                  // 生化检验报告
        pickFromAlbum(a, albumPhoto(400, 300));
        String stored = uploaded("4");
        waitFor(() -> a.updateImgList.size() == 1);
        a.findViewById(R.id.slide_save_tv).performClick();                    // photo only, no text
        waitClock(a::isFinishing);
        JsonObject img = records().report.get(43).getAsJsonArray("clinicreportimgs").get(0).getAsJsonObject();
        assertEquals(4, img.get("imgType").getAsInt());
        assertTrue(stored.endsWith(img.get("imgKey").getAsString()));
    }
}
