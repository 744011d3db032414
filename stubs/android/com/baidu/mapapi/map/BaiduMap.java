// Stand-in replacing the Baidu map SDK's BaiduMap controller: keeps the map status, overlays and
// info window in memory (readable through plain getters) and asks its MapView to redraw.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    static final float DEFAULT_ZOOM = 12f;

    private final MapView view;
    private MapStatus status = new MapStatus(null, DEFAULT_ZOOM);
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private InfoWindow infoWindow;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        synchronized (this) {
            status = update.applyTo(status);
        }
        changed();
    }

    /**
     * Returns nothing in this stub, whereas the Baidu SDK's addOverlay returns the Overlay it
     * created.
     */
    public void addOverlay(OverlayOptions options) {
        if (options == null) throw new IllegalArgumentException("options must not be null");
        if (options instanceof MarkerOptions && ((MarkerOptions) options).getPosition() == null) {
            throw new IllegalArgumentException("marker position must be set");
        }
        synchronized (this) {
            overlays.add(options);
        }
        changed();
    }

    public void showInfoWindow(InfoWindow window) {
        synchronized (this) {
            infoWindow = window;
        }
        changed();
    }

    /** Drops overlays and the info window (used when the MapView is destroyed). */
    void release() {
        synchronized (this) {
            overlays.clear();
            infoWindow = null;
        }
    }

    public synchronized MapStatus getMapStatus() {
        return status;
    }

    public synchronized List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<OverlayOptions>(overlays));
    }

    public synchronized InfoWindow getInfoWindow() {
        return infoWindow;
    }

    private void changed() {
        if (view != null) view.postInvalidate();
    }
}
