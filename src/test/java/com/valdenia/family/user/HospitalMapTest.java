/*
 * Opens HospitalMapActivity with a hospital name and its coordinates as string extras, then checks
 * the map the screen built. The camera must centre on the latitude, the first overlay must be a
 * marker at the longitude, and the info window's TextView must show the name.
 */
package com.valdenia.family.user;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.user.HospitalMapActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 25: a hospital on the map (map stand-in), as the visit-card and appointment rows open it. */
public class HospitalMapTest extends UserTestBase {

    @Test
    public void showsHospitalWithMarkerAndName() throws Exception {
        HospitalMapActivity a = open(HospitalMapActivity.class, new Intent().putExtra("hospitalName", "第一人民医院")
                .putExtra("hospitalLat", "39.915").putExtra("hospitalLng", "116.404"));
        MapView view = (MapView) a.findViewById(R.id.lv_hospital_map);
        BaiduMap map = view.getMap();
        // The coordinates arrive as String extras, so this also checks that they were parsed into
        // doubles; 1e-9 allows only rounding error.
        assertEquals(39.915, map.getMapStatus().target.latitude, 1e-9);
        // The marker must be the first overlay the screen added.
        assertEquals(116.404, ((MarkerOptions) map.getOverlays().get(0)).getPosition().longitude, 1e-9);
        assertEquals("第一人民医院", ((TextView) map.getInfoWindow().getView()).getText().toString());
    }
}
