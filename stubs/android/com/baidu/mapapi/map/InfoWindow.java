// Stand-in replacing the Baidu map SDK's InfoWindow: the view the map shows over the placeholder
// (the position and vertical offset are taken and not used, as the placeholder draws no map).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public final class InfoWindow {
    private final View view;

    public InfoWindow(View view, LatLng position, int yOffset) {
        if (view == null || position == null) {
            throw new IllegalArgumentException("view and position must not be null");
        }
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
