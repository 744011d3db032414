/*
 * Robolectric tests of adding, editing and deleting a user's drug records and of linking drugs to
 * an appointment. The drug helper puts a finished record with one photo straight into the stub
 * server's store, so edit and link tests need not upload anything first. Screens are built by hand
 * from the intents they start, and their results are handed back with receiveResult. The tests
 * pass data between screens through ACache keys such as DrugModel, Appointment_DrugList and
 * Appointment, and a screen expects those entries to be set before it is built.
 */
package com.valdenia.family.record;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.DrugAddActivity;
import com.valdenia.family.activity.personinfo.appointment.MedicalHistoryActivity;
import com.valdenia.family.activity.personinfo.appointment.SearchMedicalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Arrays;

import simplecache.ACache;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 55 and 56: the drug records of a user and the drugs taken for an appointment. */
public class DrugRecordTest extends RecordTestBase {

    /** A drug record of the user already on the server, with one photo in the image store. */
    private JsonObject drug(State.User u, String name) throws Exception {
        // Builds the stored image key from the user and record ids; user 5 with record 3 gives
        // 5/5-8-20260103080000.png.
        int id = SERVER.state.nextId("drugHistory");
        String key = u.id + "/" + u.id + "-8-2026010" + id + "080000.png";
        // Copies the bytes of a generated 300 by 200 album photo under the bucket-prefixed key, so
        // loading the thumbnail finds a real image.
        SERVER.state.objects.put("your-image-bucket/" + key, Files.readAllBytes(new java.io.File(albumPhoto(300, 200).getQueryParameter("path")).toPath()));
        JsonObject img = new JsonObject();
        img.addProperty("idDrugHistoryImgs", SERVER.state.nextId("drugHistoryImg"));
        img.addProperty("idDrugHistory", id);
        img.addProperty("drugImgUrl", key);
        JsonObject d = new JsonObject();
        d.addProperty("idDrugHistory", id);
        d.addProperty("userId", String.valueOf(u.id));
        d.addProperty("drugName", name);
        d.addProperty("useMethod", "每日两次");
        d.addProperty("drugQuantity", "每次一片");
        // The record holds a list of one image entry, and that entry points back to the record by
        // its id.
        d.add("drughistoryimgsList", new JsonArray());
        d.getAsJsonArray("drughistoryimgsList").add(img);
        records().drugs.put(id, d);
        return d;
    }

    @Test
    public void addDrugWithPhoto() throws Exception {
        State.User u = login();
        DrugAddActivity a = Robolectric.buildActivity(DrugAddActivity.class,
                new Intent().putExtra("userId", u.id).putExtra("isCreate", true)).setup().get();
        // Saving with neither a photo nor a name must only show a prompt.
        a.findViewById(R.id.tv_head_title).performClick();                    // nothing entered
        assertTrue(dialogTexts().contains("请上传药品照片或填写药名"));
        a.findViewById(R.id.img_drugadd_searchdrug).performClick();             // the name from the drug search
        // The search screen is started for a result, so the test builds it from the recorded
        // intent and later hands its result back.
        Intent searchIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        SearchMedicalActivity search = Robolectric.buildActivity(SearchMedicalActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.ed_search_keyword)).setText("阿司匹林");
        search.findViewById(R.id.tv_search_go).performClick();
        ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        // Search results arrive asynchronously, so the test waits for a filled adapter before
        // tapping the first hit.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        shadowOf(found).performItemClick(0);
        // Passing the search screen's result code and data to the add screen is what fills in the
        // drug name.
        shadowOf(a).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("阿司匹林肠溶片", ((EditText) a.findViewById(R.id.edit_drugadd_drugname)).getText().toString());
        ((EditText) a.findViewById(R.id.edit_drugadd_usage)).setText("每日一次");
        ((EditText) a.findViewById(R.id.edit_drugadd_dosage)).setText("100mg");
        a.findViewById(R.id.img_drugadd_uploadphoto).performClick();
        // Picking a photo starts the upload, and the success dialog marks that it finished.
        pickFromAlbum(a, albumPhoto(500, 400));
        waitFor(() -> dialogTexts().contains("上传成功"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_drugadd_photo1).getVisibility());
        a.findViewById(R.id.tv_head_title).performClick();
        waitClock(a::isFinishing);
        assertTrue(dialogTexts().contains("保存成功"));
        // A newly created drug finishes with result code 1.
        assertEquals(1, shadowOf(a).getResultCode());
        JsonObject saved = null;
        // Takes the last record of this user in the store as the saved one.
        for (JsonObject d : records().drugs.values()) if (d.get("userId").getAsString().equals("" + u.id)) saved = d;
        assertEquals("阿司匹林肠溶片", saved.get("drugName").getAsString());
        assertEquals("100mg", saved.get("drugQuantity").getAsString());
        String key = saved.getAsJsonArray("drughistoryimgsList").get(0).getAsJsonObject().get("drugImgUrl").getAsString();
        assertTrue(SERVER.state.objects.containsKey("your-image-bucket/" + key));
        // The cached DrugModel has to contain the uploaded image key too.
        assertTrue(ACache.get(a).getAsString("DrugModel").contains(key));
    }

    @Test
    public void aPhotoDeletedBeforeSavingIsNotSaved() throws Exception {
        State.User u = login();
        DrugAddActivity a = Robolectric.buildActivity(DrugAddActivity.class,
                new Intent().putExtra("userId", u.id).putExtra("isCreate", true)).setup().get();
        ((EditText) a.findViewById(R.id.edit_drugadd_drugname)).setText("维生素C");
        a.findViewById(R.id.img_drugadd_uploadphoto).performClick();
        pickFromAlbum(a, albumPhoto(500, 400));
        waitFor(() -> dialogTexts().contains("上传成功"));
        // Tapping the photo opens a dialog; the second child of its first content view is the
        // delete button, so a change to that layout's order breaks this test.
        a.findViewById(R.id.img_drugadd_photo1).performClick();
        android.view.ViewGroup shown = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .getWindow().getDecorView().findViewById(android.R.id.content);
        ((android.view.ViewGroup) shown.getChildAt(0)).getChildAt(1).performClick();  // 删除
        assertEquals(View.GONE, a.findViewById(R.id.img_drugadd_photo1).getVisibility());
        a.findViewById(R.id.tv_head_title).performClick();
        waitClock(a::isFinishing);
        JsonObject saved = null;
        for (JsonObject d : records().drugs.values()) if (d.get("userId").getAsString().equals("" + u.id)) saved = d;
        assertEquals("维生素C", saved.get("drugName").getAsString());
        // The saved record must have no image list, or an empty one.
        assertTrue(!saved.has("drughistoryimgsList") || saved.getAsJsonArray("drughistoryimgsList").size() == 0);
    }

    /** Back still closes a stored drug whose photo was deleted on the server and whose name was cleared. */
    @Test
    public void backClosesAfterTheStoredPhotoAndTheNameAreRemoved() throws Exception {
        State.User u = login();
        JsonObject d = drug(u, "布洛芬缓释胶囊");
        // An edit screen (isCreate false) loads its drug from the DrugModel cache entry.
        ACache.get(RuntimeEnvironment.getApplication()).put("DrugModel", d.toString());
        DrugAddActivity a = Robolectric.buildActivity(DrugAddActivity.class,
                new Intent().putExtra("userId", u.id).putExtra("isCreate", false)).setup().get();
        a.findViewById(R.id.img_drugadd_photo1).performClick();
        android.view.ViewGroup shown = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .getWindow().getDecorView().findViewById(android.R.id.content);
        ((android.view.ViewGroup) shown.getChildAt(0)).getChildAt(1).performClick();  // 删除
        // Deleting a stored photo needs a confirmation, and the server then removes it. The record
        // object is the same one held in the store, so its image list can be checked directly.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        waitFor(() -> a.findViewById(R.id.img_drugadd_photo1).getVisibility() == View.GONE);
        assertEquals(0, d.getAsJsonArray("drughistoryimgsList").size());
        ((EditText) a.findViewById(R.id.edit_drugadd_drugname)).setText("");
        // Back must close the screen even when the photo is gone and the name field is empty.
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickTheDrugsTakenForAnAppointment() throws Exception {
        State.User u = login();
        int id = appointment(u);
        JsonObject taken = drug(u, "硝苯地平缓释片");
        JsonObject other = drug(u, "二甲双胍");
        int takenId = taken.get("idDrugHistory").getAsInt(), otherId = other.get("idDrugHistory").getAsInt();
        // drugLinks maps an appointment id to its linked drug ids; only the first drug is linked
        // at the start.
        records().drugLinks.put(id, new java.util.ArrayList<>(Arrays.asList(takenId)));
        // the appointment screen hands over the drugs linked so far
        ACache.get(RuntimeEnvironment.getApplication()).put("Appointment_DrugList", "[" + taken + "]");
        MedicalHistoryActivity a = Robolectric.buildActivity(MedicalHistoryActivity.class,
                new Intent().putExtra("userId", u.id).putExtra("idAppointment", id)).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_medical);
        // Waits for the adapter and for both row views, because the rows are checked by child
        // index below.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
        assertTrue(screenText(a).contains("硝苯地平缓释片") && screenText(a).contains("二甲双胍"));
        ImageView thumb = (ImageView) lv.getChildAt(0).findViewById(R.id.img_photo);
        // The thumbnail counts as loaded once its bitmap is 140 pixels wide.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 140);
        // The drug linked at the start is already ticked.
        assertTrue(((android.widget.CheckBox) lv.getChildAt(0).findViewById(R.id.cv_status)).isChecked());
        lv.getChildAt(1).findViewById(R.id.llv_medical_status).performClick(); // tick the second drug
        a.findViewById(R.id.iv_back).performClick();
        waitFor(a::isFinishing);
        // Leaving the screen returns result code 2 and saves the links in list order, with the
        // first drug before the second.
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(takenId, otherId), records().drugLinks.get(id));
        // The cached appointment must now include the second drug's name.
        assertTrue(ACache.get(a).getAsString("Appointment").contains("二甲双胍"));
    }

    @Test
    public void editADrugFromTheList() throws Exception {
        State.User u = login();
        int id = appointment(u);
        JsonObject d = drug(u, "布洛芬缓释胶囊");
        // An empty cached list means no drug starts out linked.
        ACache.get(RuntimeEnvironment.getApplication()).put("Appointment_DrugList", "");
        MedicalHistoryActivity list = Robolectric.buildActivity(MedicalHistoryActivity.class,
                new Intent().putExtra("userId", u.id).putExtra("idAppointment", id)).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_medical);
        waitFor(() -> lv.getChildCount() == 1);
        // Tapping a row starts the edit screen for a result.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        DrugAddActivity a = Robolectric.buildActivity(DrugAddActivity.class, edit).setup().get();
        assertEquals("布洛芬缓释胶囊", ((EditText) a.findViewById(R.id.edit_drugadd_drugname)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_drugadd_photo1).getVisibility());
        ((EditText) a.findViewById(R.id.edit_drugadd_dosage)).setText("每次两片");
        a.findViewById(R.id.tv_head_title).performClick();
        waitFor(a::isFinishing);
        assertTrue(dialogTexts().contains("更新成功"));
        assertEquals("每次两片", d.get("drugQuantity").getAsString());
        // Editing the dosage keeps the one stored photo.
        assertEquals(1, d.getAsJsonArray("drughistoryimgsList").size());
        // Handing the result back makes the list reload and show the new dosage.
        shadowOf(list).receiveResult(edit, shadowOf(a).getResultCode(), null);
        waitFor(() -> screenText(list).contains("每次两片"));
    }
}
