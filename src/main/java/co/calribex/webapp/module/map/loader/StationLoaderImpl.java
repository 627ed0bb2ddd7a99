/*
 * Posts the coordinates as sLat and sLng to the station-list endpoint through
 * BaseModel.postRequest, then parses the reply with Gson into StationJson. The outcome goes to the
 * StationCallback given at construction. A parsed reply produces showStations with the parameter
 * list. A failed request or a parse exception produces showError.
 */
package co.calribex.webapp.module.map.loader;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.StationJson;
import co.calribex.webapp.module.map.presenter.StationCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class StationLoaderImpl extends BaseModel implements StationLoader {
    private StationCallback stationPresenter;

    public StationLoaderImpl(StationCallback stationPresenter) {
        this.stationPresenter = stationPresenter;
    }

    @Override
    public void loadStations(String lat, String lng) {
        Map<String, String> params = new HashMap<>();
        params.put("sLat", lat);
        params.put("sLng", lng);
        postRequest("api_load_ditu_workshop_list", params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // A response that fails to parse is logged and reported as showError, like a
                // request failure.
                try {
                    StationJson stationJson = GsonUtils.fromJson(response, StationJson.class);
                    // showStations is called inside the try, so an exception thrown by the
                    // callback itself also ends in showError. A null parameter list is passed on
                    // unchanged.
                    stationPresenter.showStations(stationJson.parameter);
                } catch (Exception e) {
                    AppLogger.logError("load surround is error");
                    stationPresenter.showError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                stationPresenter.showError();
            }
        });
    }
}
