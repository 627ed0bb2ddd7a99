/*
 * Defines the station map's view side, which receives either a loaded station list or an error
 * signal.
 */
package co.calribex.webapp.module.map.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Station;

import java.util.List;

public class MapContract {

    public interface StationView extends BaseView {

        void showStations(List<Station> stationList);

        void showError();
    }

}
