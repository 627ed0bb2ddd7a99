/*
 * Callback that the station loader uses to hand back either a list of stations or a failure
 * signal.
 */
package co.calribex.webapp.module.map.presenter;

import co.calribex.webapp.entity.Station;

import java.util.List;

public interface StationCallback {

    /**
     * 展示地址列表
     *
     * @param stations
     */
    void showStations(List<Station> stations);

    /**
     * 展示错误信息
     */
    void showError();


}
