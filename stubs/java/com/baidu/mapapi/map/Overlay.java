package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's Overlay: something added to the map with BaiduMap.addOverlay.
 */
public abstract class Overlay {

    Overlay() {
    }
}
