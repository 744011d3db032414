/*
 * Shows one hospital on a Baidu map: a marker at its coordinates, the map centred there at zoom
 * level 16, and an info window above the marker with the hospital's name. The name and coordinates
 * arrive as string extras on the intent. The coordinates are parsed into doubles and used both by
 * initOverLay and by the queued showPop. The MapView is told of each resume, pause and destroy of
 * the activity.
 */
package com.valdenia.family.activity.personinfo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;

public class HospitalMapActivity extends BaseActivity {

    BaiduMap mBaiduMap;
    MapView mMapView;
    String hospitalName;
    Double hospitalLat, hospitalLng;

    /**
     * Its handleMessage adds nothing; the handler only posts the info window task to the main
     * thread's queue.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_map);
        mMapView = (MapView) findViewById(R.id.lv_hospital_map);
        //设置放大倍数
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapStatus(msu);
        Intent intent = getIntent();
        hospitalName = intent.getStringExtra("hospitalName");
        // Both coordinate extras must be present and numeric: a missing extra throws
        // NullPointerException and non-numeric text throws NumberFormatException, ending onCreate.
        hospitalLat = Double.parseDouble(intent.getStringExtra("hospitalLat"));
        hospitalLng = Double.parseDouble(intent.getStringExtra("hospitalLng"));

        // The marker is added and centred first. The bubble is then queued with postAtTime, whose
        // 30 is an absolute uptime in milliseconds that has already passed, so it runs as soon as
        // the main thread is free after onCreate.
        initOverLay(hospitalLat, hospitalLng);
        //弹出气泡
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                showPop(hospitalLat, hospitalLng, hospitalName);
            }
        }, 30);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset mean a repeated onDestroy skips the map, and the view reference
        // is dropped.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    //添加覆盖物
    public void initOverLay(double latitude, double longitude) {
        // add marker overlay
        //定义要添加的覆盖物坐标
        LatLng ll = new LatLng(latitude, longitude);
        //设置覆盖物的参数：图标、坐标等
        BitmapDescriptor bd1 = BitmapDescriptorFactory.fromResource(R.mipmap.hospital_hos_drug_maker);
        // Zoom was already set in onCreate, so placing this marker and then centring on the same
        // point changes only the map's centre.
        OverlayOptions option = new MarkerOptions()
                .position(ll)
                .icon(bd1);

        //将覆盖物覆盖到地图
        mBaiduMap.addOverlay(option);
        //设置地图指定经纬度，使覆盖物在地图中心
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.setMapStatus(u);
    }

    //改变pop的背景色且显示在覆盖物上面
    public void showPop(double latitude, double longitude, String hospitalName) {
        // A plain TextView serves as the bubble content; the padding values are in pixels.
        TextView textView = new TextView(getApplicationContext());
        LatLng ll = new LatLng(latitude, longitude);
        textView.setText(hospitalName);
        textView.setPadding(10, 10, 10, 10);
        //设置气泡背景
        textView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.background_on_clicked_prop));
        textView.setTextColor(getResources().getColor(R.color.dialog_text_white));
        // The -100 is a vertical pixel offset from the point, lifting the bubble so it sits above
        // the marker icon instead of covering it.
        InfoWindow mInfoWindow = new InfoWindow(textView, ll, -100);
        // 显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding resume and pause keeps the MapView's rendering in step with the activity.
        mMapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
