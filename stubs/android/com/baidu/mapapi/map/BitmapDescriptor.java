// Stand-in replacing the Baidu map SDK's BitmapDescriptor: a marker image given by resource id
// (the placeholder map draws no markers, so nothing reads it).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    BitmapDescriptor(int resourceId) {
    }
}
