package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's OverlayOptions: the description BaiduMap.addOverlay turns into an
 * Overlay.
 */
public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
