// Stand-in replacing the Baidu map SDK's BitmapDescriptor: a marker image given by resource id,
// decoded lazily when the map is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;
    private boolean decoded;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** The decoded image, or null when the resource cannot be decoded as a bitmap. */
    public synchronized Bitmap getBitmap(Context context) {
        if (!decoded && context != null) {
            decoded = true;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
