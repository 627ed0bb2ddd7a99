/*
 * Shows one fixed place on a Baidu map. Coordinates, address and title come from the launching
 * intent, and the map is centred on that point at zoom 15. A marker and an info window holding the
 * address are drawn there. Setup order in initViews matters because each step reads fields set by
 * the step before. Tapping the map hides the window, tapping the marker shows it again, and the
 * lifecycle overrides forward resume, pause and destroy to the MapView.
 */
package co.calribex.webapp.module.map.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.ScreenUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;

public class MapActivity extends BaseActivity {

    private BaiduMap baiduMap;

    private String address;

    /**
     * These stay 0.0 unless both intent extras are non-empty, so a missing coordinate centres the
     * map at latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;

    /**
     * Built once in initBaiduMap and reused for the map centre, the marker and the info window.
     */
    private LatLng position;
    private MapView mapView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setBaseContentView(R.layout.act_map);
        setBackButton();
        // initMapView must run before initBaiduMap, which reads mapView. loadIntentData must also
        // run before initBaiduMap, because position is built from latitude and longitude.
        initMapView();

        loadIntentData();
        initBaiduMap();
        addLocationMarker();
    }

    @Override
    protected void initPresenter() {

    }


    private void loadIntentData() {
        // String.valueOf converts whatever object the helper returns, while the casts below
        // require those extras to be Strings and throw ClassCastException otherwise.
        address = String.valueOf(getValueFromIntent("address"));

        String lat = (String) getValueFromIntent("plat");
        String lng = (String) getValueFromIntent("plng");

        // Both values must be present to be used; if only one is set, neither is parsed and the
        // 0.0 defaults stay.
        if (CheckUtils.isNotEmpty(lat) && CheckUtils.isNotEmpty(lng)) {
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lng);
        }


        setTitle((String) getValueFromIntent("title"));

    }

    private void initMapView() {
        mapView = (MapView) findViewById(R.id.view_map);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }

    private void initBaiduMap() {
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        position = new LatLng(latitude, longitude);
        // The camera is placed directly on the intent position at zoom level 15.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(position).build()));
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地图经纬度坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                // Any tap on the map closes the info window; the marker listener can reopen it.
                baiduMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves point-of-interest taps unhandled here.
                return false;
            }
        });
    }

    private void addLocationMarker() {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_mark);

        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(position)
                .icon(bitmapDescriptor);
        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_location_hint, null);
        Button button = (Button) view.findViewById(R.id.btn_location_hint);
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        // Integer arithmetic divides before multiplying. A screen 1080 pixels wide gives 1080 / 3
        // * 2 = 720, and one 1000 pixels wide gives 333 * 2 = 666.
        layoutParams.width = ScreenUtils.getScreenWidth(this) / 3 * 2;
        button.setLayoutParams(layoutParams);
        button.setText(address);

        // The inflated layout is turned into an image here, so its width and text must be set
        // before this call.
        BitmapDescriptor hint = BitmapDescriptorFactory.fromView(view);

        // The window is anchored at the marker position with a y offset of -70, and tapping it
        // only hides it.
        final InfoWindow infoWindow = new InfoWindow(hint, position, -70, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                baiduMap.hideInfoWindow();
            }
        });

        // The window is open as soon as the screen appears, without waiting for a marker tap.
        baiduMap.showInfoWindow(infoWindow);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (infoWindow != null) {
                    baiduMap.showInfoWindow(infoWindow);
                }
                // Returning true marks the marker tap as handled.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        // The MapView must receive the activity's resume, pause and destroy calls; each is
        // forwarded before the superclass call.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
