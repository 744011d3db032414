// Stand-in replacing the Baidu map SDK's MarkerOptions: a marker's position and icon (builder style).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Builder that keeps a marker's position and icon, and refuses null for either.
 */
public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) throw new IllegalArgumentException("position must not be null");
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        if (icon == null) throw new IllegalArgumentException("icon must not be null");
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
