package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu map's MapView (the real map is native). It draws no tiles: markers and the
 * info window are ImageView children placed by a flat projection around the map centre (256 px per
 * 360 degrees at zoom 0, doubling per zoom level). A tap on a marker view goes to the map's
 * OnMarkerClickListener, a tap on the window view to the window's listener, and a tap elsewhere
 * (or performClick on the map view) to OnMapClickListener with the tapped point. Marker views
 * carry their Marker as tag and window views their InfoWindow, so a test can find them with
 * findViewWithTag(...) and call performClick().
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    private LatLng tapPoint;

    public MapView(Context context) {
        super(context);
        setClickable(true);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
        map.clear();
    }

    void showMarker(final Marker marker) {
        ImageView view = new ImageView(getContext());
        marker.icon.showIn(view);
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerTap(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void showInfoWindow(final InfoWindow window) {
        ImageView view = new ImageView(getContext());
        window.bitmap.showIn(view);
        view.setTag(window);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.listener != null) {
                    window.listener.onInfoWindowClick();
                }
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void remove(Object overlay) {
        View view = findViewWithTag(overlay);
        if (view != null) {
            removeView(view);
        }
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LatLng centre = map.getMapStatus().target;
        double scale = pixelsPerDegree();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            LatLng point;
            int yOffset = 0;
            if (tag instanceof Marker) {
                point = ((Marker) tag).getPosition();
            } else if (tag instanceof InfoWindow) {
                point = ((InfoWindow) tag).position;
                yOffset = ((InfoWindow) tag).yOffset;
            } else {
                continue;
            }
            // The point is the bottom centre of the image.
            int x = (int) Math.round(getWidth() / 2.0 + (point.longitude - centre.longitude) * scale);
            int y = (int) Math.round(getHeight() / 2.0 - (point.latitude - centre.latitude) * scale) + yOffset;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LatLng centre = map.getMapStatus().target;
            double scale = pixelsPerDegree();
            tapPoint = new LatLng(centre.latitude - (event.getY() - getHeight() / 2.0) / scale,
                    centre.longitude + (event.getX() - getWidth() / 2.0) / scale);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        map.onMapTap(tapPoint != null ? tapPoint : map.getMapStatus().target);
        tapPoint = null;
        return handled;
    }
}
