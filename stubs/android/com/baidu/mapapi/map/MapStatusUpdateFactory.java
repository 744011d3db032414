// Stand-in replacing the Baidu map SDK's MapStatusUpdateFactory: builds MapStatusUpdate values.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Builds updates that change only the zoom or only the centre.
 */
public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, Float.valueOf(zoom));
    }

    public static MapStatusUpdate newLatLng(LatLng center) {
        if (center == null) throw new IllegalArgumentException("center must not be null");
        return new MapStatusUpdate(center, null);
    }
}
