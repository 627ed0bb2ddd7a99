package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's MapStatusUpdate: a status to apply with BaiduMap.setMapStatus.
 */
public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
