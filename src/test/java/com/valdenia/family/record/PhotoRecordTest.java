/*
 * Checks the three photo-bearing record screens of an appointment, symptoms, doctor's advice and
 * report, from entry through upload to the saved server record, and back again when a stored
 * record is reopened. Each screen is built with the same four extras, and a tap on a grid cell
 * brings up the camera/album chooser. The picked photo is uploaded to the stub image store under a
 * key holding the user id and a type digit, and tests wait both for that object and for the
 * activity's updateImgList before saving. Stored records are seeded into ACache, as the
 * appointment screen hands them over, and where needed into the server's record maps.
 */
package com.valdenia.family.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.ConditionDescripAcitivty;
import com.valdenia.family.activity.personinfo.appointment.DoctorSayAcitivty;
import com.valdenia.family.activity.personinfo.appointment.ReportAcitivty;
import com.valdenia.family.view.ImageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 52-54: symptoms, doctor's advice and report results, each with a photo through the image store. */
public class PhotoRecordTest extends RecordTestBase {

    /**
     * isExample is always false here; isCreate chooses between a new record and editing the one
     * found in ACache, as the tests that seed a stored photo use it.
     */
    private <T extends Activity> T open(Class<T> c, int userId, int idAppointment, boolean isCreate) {
        Intent i = new Intent().putExtra("userId", userId).putExtra("idAppointment", idAppointment)
                .putExtra("isExample", false).putExtra("isCreate", isCreate);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Taps the grid cell at a position, as a user does. */
    private static void tapCell(Activity a, int gridId, int position) {
        GridView g = (GridView) a.findViewById(gridId);
        // Idles the main looper first so the grid has laid out its children; getChildAt gives no
        // cell before that.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        g.performItemClick(g.getChildAt(position), position, position);
    }

    /** Waits until a photo of the user, of a key type, has reached the image store; gives its path there. */
    private String uploaded(State.User u, String type) throws Exception {
        // Keys look like id/id-type-..., and the leading slash anchors the match at the user's
        // folder after the bucket prefix, so a user whose id merely ends the same does not match.
        String part = "/" + u.id + "/" + u.id + "-" + type + "-";
        waitFor(() -> uploadedPath(part) != null);
        return uploadedPath(part);
    }

    private static String uploadedPath(String part) {
        // Uploads add objects to the state while the tests scan it, so the scan holds the state's
        // lock.
        synchronized (SERVER.state) { for (String k : SERVER.state.objects.keySet()) if (k.contains(part)) return k; }
        // Null means nothing has arrived yet, which keeps waitFor polling.
        return null;
    }

    @Test
    public void symptomsWithPhotoAreSavedAndShownBack() throws Exception {
        State.User u = login();
        int id = appointment(u);
        ConditionDescripAcitivty a = open(ConditionDescripAcitivty.class, u.id, id, true);
        a.findViewById(R.id.tv_save).performClick();                       // nothing entered yet
        assertTrue(dialogTexts().contains("请输入原因、症状描述或上传照片"));
        ((EditText) a.findViewById(R.id.et_reason)).setText("复查");
        ((EditText) a.findViewById(R.id.et_disorder_content)).setText("头痛三天，夜间加重");
        // Tapping the first cell of the empty grid brings up the chooser that pickFromAlbum
        // answers.
        tapCell(a, R.id.gridView, 0);
        android.net.Uri photo = albumPhoto(640, 480);                       // a row with its file path
        // This screen reads the file path from the album's DATA column, so the Uri also carries
        // the path as its data parameter, which Album returns in its query row.
        pickFromAlbum(a, photo.buildUpon().appendQueryParameter("data", photo.getQueryParameter("path")).build());
        // Symptom photos use type 1 in their key.
        String stored = uploaded(u, "1");
        // The upload counts as done once the grid item for the first entry has status 0 and
        // exactly one image is waiting to be saved.
        waitFor(() -> a.mapGridViewItem.get(a.list.get(0)).getImgStatus() == 0 && a.updateImgList.size() == 1);
        a.findViewById(R.id.tv_save).performClick();
        waitClock(a::isFinishing);
        assertTrue(dialogTexts().contains("症状描述保存成功"));
        JsonObject desc = records().desc.get(id);
        assertEquals("头痛三天，夜间加重", desc.get("diseaseDesc").getAsString());
        assertEquals("复查", desc.get("treatmentReason").getAsString());
        String key = desc.getAsJsonArray("diseasedescimgs").get(0).getAsJsonObject().get("imgKey").getAsString();
        // The record stores the key without the bucket prefix, so it is matched as a suffix of the
        // stored object path.
        assertTrue(stored.endsWith(key));
        assertTrue(key.startsWith(u.id + "/" + u.id + "-1-"));

        // reopened for editing, the photo comes back from the image store as a thumbnail
        ConditionDescripAcitivty b = open(ConditionDescripAcitivty.class, u.id, id, false);
        // The reopened screen fills its grid asynchronously; the wait needs both the single entry
        // and its downloaded bitmap.
        waitFor(() -> b.list.size() == 1 && b.mapGridViewItem.get(key).getBitmap() != null);
        assertEquals("头痛三天，夜间加重", ((EditText) b.findViewById(R.id.et_disorder_content)).getText().toString());
        Bitmap thumb = b.mapGridViewItem.get(key).getBitmap();
        // The stored 640x480 photo comes back 280 pixels wide as the grid thumbnail.
        assertEquals(280, thumb.getWidth());
        tapCell(b, R.id.gridView, 0);                                        // the full image
        ImageView big = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ImageDialog) big = ((ImageDialog) d).getImageView();
        final ImageView shown = big;
        // The preview first shows the thumbnail and then swaps in the full image once it is
        // loaded, so the wait is for a bitmap that is not the thumbnail instance.
        waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != thumb);
    }

    @Test
    public void doctorsAdviceWithPhotoIsSaved() throws Exception {
        State.User u = login();
        int id = appointment(u);
        DoctorSayAcitivty a = open(DoctorSayAcitivty.class, u.id, id, true);
        a.findViewById(R.id.tv_save).performClick();
        assertTrue(dialogTexts().contains("请输入医生建议或者上传照片"));
        ((EditText) a.findViewById(R.id.et_content_doc)).setText("低盐饮食，两周后复诊");
        tapCell(a, R.id.gv_dialog_doc, 0);
        pickFromAlbum(a, albumPhoto(300, 200));
        // Doctor's advice photos use type 6 in their key; only the wait matters here, so the path
        // is not kept.
        uploaded(u, "6");
        waitFor(() -> a.updateImgList.size() == 1);
        a.findViewById(R.id.tv_save).performClick();
        waitClock(a::isFinishing);
        // Result code 4 is what the caller gets after the advice screen closes, both after a save
        // and, in the last test, after back.
        assertEquals(4, shadowOf(a).getResultCode());
        JsonObject advice = records().advice.get(id);
        assertEquals("低盐饮食，两周后复诊", advice.get("doctorAdvice").getAsString());
        assertEquals(1, advice.getAsJsonArray("doctoradviceimgs").size());
    }

    @Test
    public void reportPhotoIsFiledUnderItsCategory() throws Exception {
        State.User u = login();
        int id = appointment(u);
        ReportAcitivty a = open(ReportAcitivty.class, u.id, id, true);
        tapCell(a, R.id.report_grid_view, 0);
        // A tap on a report cell first asks for a category in a list dialog; row index 3 is saved
        // as imgType 4, and 4 is also the type digit in the uploaded key.
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        shadowOf(types).performItemClick(3);                                  // 生化检验报告
        pickFromAlbum(a, albumPhoto(400, 300));
        String stored = uploaded(u, "4");
        waitFor(() -> a.updateImgList.size() == 1);
        a.findViewById(R.id.slide_save_tv).performClick();                    // photo only, no text
        waitClock(a::isFinishing);
        JsonObject img = records().report.get(id).getAsJsonArray("clinicreportimgs").get(0).getAsJsonObject();
        assertEquals(4, img.get("imgType").getAsInt());
        assertTrue(stored.endsWith(img.get("imgKey").getAsString()));
    }

    /** A record of one kind already on the server, with one stored photo, as the appointment screen hands it over. */
    private String storedPhoto(State.User u, int id, String json, String cacheKey) throws Exception {
        // A fixed key with type 1; the object holds a real PNG, so the screen can decode a
        // thumbnail from it.
        String key = u.id + "/" + u.id + "-1-20260101080000.png";
        SERVER.state.objects.put("your-image-bucket/" + key, java.nio.file.Files.readAllBytes(
                new java.io.File(albumPhoto(300, 200).getQueryParameter("path")).toPath()));
        // KEY and ID in the template are replaced by the object key and the appointment id. The
        // lenient parser accepts the single-quoted form, and toString writes it back with double
        // quotes.
        JsonObject o = com.google.gson.JsonParser.parseString(json.replace("KEY", key).replace("ID", "" + id)).getAsJsonObject();
        simplecache.ACache.get(org.robolectric.RuntimeEnvironment.getApplication()).put(cacheKey, o.toString());
        return key;
    }

    @Test
    public void deletingAStoredPhotoAsksFirstThenRemovesItsRecord() throws Exception {
        State.User u = login();
        int id = appointment(u);
        String key = storedPhoto(u, id, "{'idDiseaseDesc':5,'idAppointment':ID,'diseaseDesc':'咳嗽','treatmentReason':'',"
                + "'imgCount':1,'diseasedescimgs':[{'idDiseaseDescImg':9,'idDiseaseDesc':5,'imgKey':'KEY'}]}", "Appointment_ConditionDesc");
        // The server gets its own parsed copy of the same record, so deleting the photo has a
        // server record to update.
        records().desc.put(id, com.google.gson.JsonParser.parseString(simplecache.ACache.get(org.robolectric.RuntimeEnvironment
                .getApplication()).getAsString("Appointment_ConditionDesc")).getAsJsonObject());
        ConditionDescripAcitivty a = open(ConditionDescripAcitivty.class, u.id, id, false);
        waitFor(() -> a.mapGridViewItem.get(key).getBitmap() != null);
        tapCell(a, R.id.gridView, 0);
        ImageDialog preview = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ImageDialog) preview = (ImageDialog) d;
        android.view.ViewGroup root = (android.view.ViewGroup) preview.getImageView().getParent();
        // The delete control sits beside the preview image as its parent's second child, and it
        // asks for confirmation before anything is removed.
        root.getChildAt(1).performClick();                                        // 删除
        assertTrue(dialogTexts().contains("您确定要删除这张照片吗？"));
        // The right button of the common dialog confirms; the grid then empties and the server
        // record's image list becomes empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        waitFor(() -> a.list.isEmpty());
        assertTrue(dialogTexts().contains("删除成功"));
        assertEquals(0, records().desc.get(id).getAsJsonArray("diseasedescimgs").size());
    }

    @Test
    public void backAfterTwoNewPhotosCachesTheStoredOnesOnly() throws Exception {
        State.User u = login();
        int id = appointment(u);
        String key = storedPhoto(u, id, "{'idDoctorAdvice':3,'idAppointment':ID,'doctorAdvice':'多饮水','imgCount':1,"
                + "'doctoradviceimgs':[{'idDoctorAdviceImg':4,'idDoctorAdvice':3,'imgKey':'KEY'}]}", "Appointment_DoctorSay");
        DoctorSayAcitivty a = open(DoctorSayAcitivty.class, u.id, id, false);
        // Adds two new photos in cells 1 and 2 after the stored one in cell 0; each has a
        // different width, so their files differ.
        for (int n = 1; n <= 2; n++) {
            final int count = n;
            Thread.sleep(1100);                                                  // photo keys are made per second
            tapCell(a, R.id.gv_dialog_doc, n);
            pickFromAlbum(a, albumPhoto(200 + n, 100));
            waitFor(() -> a.updateImgList.size() == count);
        }
        // Back finishes at once with result 4, and the cached record still lists only the stored
        // photo with imgCount 1, so the two uploads are not in the cache.
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(4, shadowOf(a).getResultCode());
        String cached = simplecache.ACache.get(a).getAsString(DoctorSayAcitivty.DoctorSayAcitivty_key);
        // The cached value is the assertion message, so a failure shows exactly what was written.
        assertTrue(cached, cached.contains(key) && cached.contains("\"imgCount\":1"));
    }
}
