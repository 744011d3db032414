package com.valdenia.family;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.FileOutputStream;

public class ScratchUtilB {
    public static void shot(Activity a, String name) {
        try {
            draw(a.getWindow().getDecorView(), name, true);
        } catch (Throwable t) { System.out.println("SHOTFAIL " + name + " " + t); }
    }
    public static void shot(Dialog d, String name) {
        try {
            if (d == null) { System.out.println("SHOTFAIL no dialog " + name); return; }
            draw(d.getWindow().getDecorView(), name, false);
        } catch (Throwable t) { System.out.println("SHOTFAIL " + name + " " + t); }
    }
    static void draw(View v, String name, boolean full) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                full ? View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        int h = full ? 1280 : Math.max(1, v.getMeasuredHeight());
        v.layout(0, 0, 720, h);
        Bitmap b = Bitmap.createBitmap(720, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        if (!full) c.drawColor(Color.MAGENTA);
        v.draw(c);
        try (FileOutputStream o = new FileOutputStream("/tmp/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
