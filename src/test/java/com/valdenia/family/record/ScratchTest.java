package com.valdenia.family.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import com.valdenia.family.util.ImageUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import java.util.Map;

public class ScratchTest extends RecordTestBase {
    @Test public void t() throws Exception {
        Uri u = albumPhoto(640, 480);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String,Object> m = ImageUtil.setmBitmapByActivityResult(a, 1, Activity.RESULT_OK, new Intent().setData(u), "x.png");
        System.out.println("DBG " + m + " " + dialogTexts());
        Bitmap b = (Bitmap) m.get("bitmap");
        System.out.println("DBG w=" + b.getWidth()+ " len=" + new java.io.File((String)m.get("path")).length());
    }
}
