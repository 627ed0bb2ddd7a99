/*
 * Shows the user's stored position and nearby stations on a Baidu map. initViews sets the layout
 * and configures the map, then reads the saved coordinates, feeds them to the location layer and
 * asks the presenter for stations. The presenter answers through showStations or showError. Each
 * station becomes a marker carrying its Station object, and the first station's info window opens
 * at once. Tapping an info window opens WorkShopActivity for that station's member id. One
 * inflated hint layout is reused for every info window.
 */
package co.calribex.webapp.module.map.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.entity.Station;
import co.calribex.webapp.module.map.contract.MapContract;
import co.calribex.webapp.module.map.presenter.SurroundingMapPresenter;
import co.calribex.webapp.module.workshop.view.WorkShopActivity;
import co.calribex.webapp.prefs.SystemPrefs;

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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SurroundingMapActivity extends BaseActivity<SurroundingMapPresenter> implements MapContract.StationView {

    private BaiduMap baiduMap;
    private MapView mapView;
    /**
     * Inflated once, then rewritten for each station before being captured as a bitmap.
     */
    private View hintView;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.str_nearby));
        setBackButton();
        // The layout must be set before initMapView, which looks up view_map in it.
        setBaseContentView(R.layout.act_surrounding);
        initMapView();

        // Needs mPresenter already assigned by initPresenter, since this step ends by asking the
        // presenter for stations.
        loadUserLocation();

        setMapClickListener();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new SurroundingMapPresenter();
        mPresenter.setPresenter(this);
    }

    private void initMapView() {
        mapView = (MapView) findViewById(R.id.view_map);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);

        // Only the zoom is set here; no target is given.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
        hintView = getLayoutInflater().inflate(R.layout.layout_location_hint, null);
    }

    private void loadUserLocation() {
        String plat = SystemPrefs.getInstance().getString("plat");
        String plng = SystemPrefs.getInstance().getString("plng");
        // Both stored strings must be numeric; a missing or non-numeric value makes
        // Double.parseDouble throw before any stations are requested.
        MyLocationData locationData = new MyLocationData.Builder().latitude(Double.parseDouble(plat)).longitude(Double.parseDouble(plng)).build();
        baiduMap.setMyLocationData(locationData);

        // The raw preference strings are sent, not the parsed doubles.
        mPresenter.loadStations(plat, plng);
    }

    private void setMapClickListener() {
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                baiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves point-of-interest taps unhandled here.
                return false;
            }
        });
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showStations(List<Station> stations) {
        addMarkers(stations);
    }

    @Override
    public void showError() {
        // A failed load only shows a short toast, and markers already on the map stay.
        showShortToast(R.string.str_load_error);
    }

    private void addMarkers(List<Station> stations) {

        // An empty list adds no markers and opens no window, but the click listener below is still
        // installed.
        for (int i = 0; i < stations.size(); i++) {
            Station station = stations.get(i);
            Bundle bundle = new Bundle();
            // The Station is stored in the marker's extra bundle under the key station, which the
            // click listener reads back.
            bundle.putSerializable("station", station);

            // Station coordinates arrive as strings and are parsed here; a value that is not a
            // number throws and stops the loop.
            LatLng location = new LatLng(Double.parseDouble(station.sShopAddressLat), Double.parseDouble(station.sShopAddressLng));
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_mark);
            //构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions()
                    .position(location)
                    .icon(bitmapDescriptor).extraInfo(bundle);
            baiduMap.addOverlay(option);
            // Only the first station's window opens automatically; the others wait for a marker
            // tap.
            if (i == 0) {
                showStationWindow(station, location);
            }
        }

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng location = marker.getPosition();

                // Every marker added above carries this bundle, so the lookup finds the Station
                // stored for that marker.
                Bundle bundle = marker.getExtraInfo();

                Station station = (Station) bundle.getSerializable("station");

                showStationWindow(station, location);


                // Returning true marks the tap as handled.
                return true;
            }
        });
    }

    private void showStationWindow(final Station station, LatLng location) {
        // hintView is shared, so each call overwrites the text left by the previous window before
        // it is turned into an image.
        Button button = (Button) hintView.findViewById(R.id.btn_location_hint);
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        // The button is two thirds of the screen width with integer division, for example 720
        // pixels on a screen 1080 pixels wide.
        layoutParams.width = ScreenUtils.getScreenWidth(this) / 3 * 2;
        button.setLayoutParams(layoutParams);

        StringBuilder sb = new StringBuilder();
        // The button shows two lines: the shop name, then the shop address.
        sb.append(station.sShopName).append("\n").append(station.sShopAddress);

        button.setText(sb.toString());

        // fromView renders hintView as it is at this moment, so the shown window keeps this
        // station's text even after hintView is reused.
        final InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(hintView), location, -70, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                Bundle bundle = new Bundle();
                // The station's iMID is passed to WorkShopActivity under the key iMemberId.
                bundle.putString("iMemberId", station.iMID);
                startActivityByClass(WorkShopActivity.class, bundle);
            }
        });

        baiduMap.showInfoWindow(infoWindow);
    }

    @Override
    protected void onResume() {
        // The MapView must receive resume, pause and destroy; each is forwarded before the
        // superclass call.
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
