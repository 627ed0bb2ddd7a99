/*
 * Connects station loading to the map screen. The loader is built with this presenter as its
 * callback, and loadStations passes coordinates to it. Results come back through the
 * StationCallback methods, which relay them to the attached view.
 */
package co.calribex.webapp.module.map.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Station;
import co.calribex.webapp.module.map.contract.MapContract;
import co.calribex.webapp.module.map.loader.StationLoader;
import co.calribex.webapp.module.map.loader.StationLoaderImpl;

import java.util.List;

public class SurroundingMapPresenter extends PresenterHolder<MapContract.StationView> implements StationCallback {

    private StationLoader model;

    public SurroundingMapPresenter() {
        model = new StationLoaderImpl(this);
    }

    public void loadStations(String lat, String lng) {
        model.loadStations(lat, lng);
    }

    @Override
    public void showStations(List<Station> stations) {
        // The view may be absent because it was not yet set or was already detached, and results
        // arriving then are dropped.
        if (view != null) {
            view.showStations(stations);
        }
    }

    @Override
    public void showError() {
        if (view != null) {
            view.showError();
        }
    }
}
