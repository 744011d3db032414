// Stand-in replacing the Baidu map SDK's MapView: a plain View that draws a placeholder (solid
// background, markers projected with Web Mercator around the centre, their coordinates as text,
// and the info window's view). It never fetches tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {
    private static final int BACKGROUND = Color.rgb(0xEE, 0xEA, 0xE0);
    private static final double TILE_SIZE = 256.0;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        markerPaint.setColor(Color.RED);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
        map.release();
        invalidate();
    }

    public boolean isResumed() {
        return resumed;
    }

    /** Screen position (x, y) of a coordinate for the current status, relative to this view. */
    public float[] toScreen(LatLng p) {
        MapStatus s = map.getMapStatus();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (s.target == null || p == null) return new float[]{cx, cy};
        double world = TILE_SIZE * Math.pow(2, s.zoom) * getResources().getDisplayMetrics().density;
        double dx = (mercX(p.longitude) - mercX(s.target.longitude)) * world;
        double dy = (mercY(p.latitude) - mercY(s.target.latitude)) * world;
        return new float[]{(float) (cx + dx), (float) (cy + dy)};
    }

    private static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        if (destroyed) return;
        float density = getResources().getDisplayMetrics().density;
        MapStatus s = map.getMapStatus();
        canvas.drawText("zoom " + s.zoom, 8 * density, textPaint.getTextSize() + 4 * density, textPaint);
        Context ctx = SDKInitializer.getContext() != null ? SDKInitializer.getContext() : getContext();
        List<OverlayOptions> overlays = map.getOverlays();
        for (OverlayOptions o : overlays) {
            if (!(o instanceof MarkerOptions)) continue;
            MarkerOptions m = (MarkerOptions) o;
            float[] xy = toScreen(m.getPosition());
            Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap(ctx);
            if (icon != null) {
                canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2f, xy[1] - icon.getHeight(), null);
            } else {
                canvas.drawCircle(xy[0], xy[1], 6 * density, markerPaint);
            }
            String label = String.format(java.util.Locale.US, "%.6f, %.6f",
                    m.getPosition().latitude, m.getPosition().longitude);
            canvas.drawText(label, xy[0] - textPaint.measureText(label) / 2f,
                    xy[1] + textPaint.getTextSize() + 4 * density, textPaint);
        }
        InfoWindow w = map.getInfoWindow();
        if (w != null) {
            View v = w.getView();
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            float[] xy = toScreen(w.getPosition());
            int save = canvas.save();
            canvas.translate(xy[0] - v.getMeasuredWidth() / 2f,
                    xy[1] + w.getYOffset() - v.getMeasuredHeight());
            v.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
