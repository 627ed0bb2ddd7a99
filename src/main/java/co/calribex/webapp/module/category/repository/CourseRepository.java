/*
 * Turns the course and district filter values from CategoryPresenter into request parameter maps
 * and sends them through the request helpers inherited from BaseModel. Each result goes back
 * through the CategoryCallback given at construction. The four course loaders share one endpoint
 * and one parameter scheme, and differ only in which pair of success and error callbacks they
 * call. So the caller says how the list is being changed by choosing the method. Every response
 * body is parsed with GsonUtils into a CategoryJson or ZoneJson, and its parameter list is passed
 * on. A parse failure ends in the same error callback as a network failure.
 */
package co.calribex.webapp.module.category.repository;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.CategoryJson;
import co.calribex.webapp.entity.json.ZoneJson;
import co.calribex.webapp.module.category.presenter.CategoryCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * function ：Course Repository Class
 */
public class CourseRepository extends BaseModel implements CourseDataSource {

    /**
     * Set once in the constructor and read from every network callback. It is not null-checked
     * here, so a null callback would fail only when a response or error arrives.
     */
    private CategoryCallback callback;

    /**
     * CategoryPresenter passes itself here, so the presenter and the repository hold references to
     * each other.
     */
    public CourseRepository(CategoryCallback callback) {
        this.callback = callback;
    }

    /**
     * A parameter is added only when CheckUtils.isNotEmpty accepts it, so a blank filter drops its
     * key from the request instead of sending an empty value. For example, ccid "12", iPage "1",
     * iMaxRow "10" and every other filter blank give the map {iCCID=12, iPage=1, iMaxRow=10}.
     */
    @Override
    public void loadCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId, String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow) {
        // A new map is built on each call, so filters from one request never carry over into the
        // next.
        Map<String, String> map = new HashMap<>();
        if(CheckUtils.isNotEmpty(ccid)){
            map.put("iCCID", ccid);
        }
        if(CheckUtils.isNotEmpty(ccfid)){
            map.put("iCCFID", ccfid);
        }
        if(CheckUtils.isNotEmpty(districtId)){
            map.put("iDistrictID", districtId);
        }
        if(CheckUtils.isNotEmpty(minPrice)){
            map.put("iMinPrice", minPrice);
        }
        if(CheckUtils.isNotEmpty(maxPrice)){
            map.put("iMaxPrice", maxPrice);
        }
        if(CheckUtils.isNotEmpty(score)){
            map.put("iScore", score);
        }
        if(CheckUtils.isNotEmpty(minSeat)){
            map.put("iMinSeat", minSeat);
        }
        if(CheckUtils.isNotEmpty(maxSeat)){
            map.put("iMaxSeat", maxSeat);
        }
        // The repository never changes iPage, so moving to the next page depends entirely on the
        // value the caller passes.
        if(CheckUtils.isNotEmpty(iPage)){
            map.put("iPage", iPage);
        }
        if (CheckUtils.isNotEmpty(iMaxRow)) {
            map.put("iMaxRow", iMaxRow);
        }
        // All four course loaders call this endpoint with the same parameters. They differ only in
        // which callback methods receive the outcome.
        sendRequest("api_load_course_list", isLoggedIn, map, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            // Transport failures skip parsing and go straight to the error callback. Unlike parse
            // failures, they are not logged here.
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showCategoryError();
            }

            // This is a helper on the anonymous callback, not a StringCallback override, and it is
            // reached only from onResponse above.
            public void handleResponse(String response,int id){
                // A body that fails to parse, or that throws while being handed on, is logged and
                // reported as showCategoryError, like a network error.
                try {
                    // If fromJson returns null instead of throwing, reading parameter raises a
                    // NullPointerException, and the catch below turns that into showCategoryError
                    // too.
                    CategoryJson categoryJson = GsonUtils.fromJson(response, CategoryJson.class);
                    // The parsed list is passed on as it is. An empty list counts as success and
                    // reaches showCategories, not the error path.
                    callback.showCategories(categoryJson.parameter);
                }catch (Exception e){
                    AppLogger.logError("load category course is error");
                    callback.showCategoryError();
                }
            }
        });
    }

    /**
     * Same request as loadCategoryCourses. Success goes to showFilteredCategories and a network
     * error goes to showFilterError.
     */
    @Override
    public void loadFilterCourses(boolean isLoggedIn,String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow) {
        Map<String, String> map = new HashMap<>();
        if(CheckUtils.isNotEmpty(ccid)){
            map.put("iCCID", ccid);
        }
        if(CheckUtils.isNotEmpty(ccfid)){
            map.put("iCCFID", ccfid);
        }
        if(CheckUtils.isNotEmpty(districtId)){
            map.put("iDistrictID", districtId);
        }
        if(CheckUtils.isNotEmpty(minPrice)){
            map.put("iMinPrice", minPrice);
        }
        if(CheckUtils.isNotEmpty(maxPrice)){
            map.put("iMaxPrice", maxPrice);
        }
        if(CheckUtils.isNotEmpty(score)){
            map.put("iScore", score);
        }
        if(CheckUtils.isNotEmpty(minSeat)){
            map.put("iMinSeat", minSeat);
        }
        if(CheckUtils.isNotEmpty(maxSeat)){
            map.put("iMaxSeat", maxSeat);
        }
        if(CheckUtils.isNotEmpty(iPage)){
            map.put("iPage", iPage);
        }
        if (CheckUtils.isNotEmpty(iMaxRow)) {
            map.put("iMaxRow", iMaxRow);
        }
        // Same endpoint and parameter map as in loadCategoryCourses. A change to the request
        // scheme has to be made in all four loaders to keep them in step.
        sendRequest("api_load_course_list", isLoggedIn, map, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showFilterError();
            }

            public void handleResponse(String response, int id){
                try {
                    // As in loadCategoryCourses, a failure here is logged and reported like a
                    // network error.
                    CategoryJson categoryJson = GsonUtils.fromJson(response, CategoryJson.class);
                    // An empty result still counts as success, so the filter view receives an
                    // empty list rather than showFilterError.
                    callback.showFilteredCategories(categoryJson.parameter);
                }catch (Exception e){
                    AppLogger.logError("load filter course is error");
                    callback.showFilterError();
                }
            }
        });
    }

    /**
     * Same request as loadCategoryCourses. Success goes to showMoreCategories and a network
     * error goes to showLoadMoreError.
     */
    @Override
    public void loadMoreCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow) {
        Map<String, String> map = new HashMap<>();
        if(CheckUtils.isNotEmpty(ccid)){
            map.put("iCCID", ccid);
        }
        if(CheckUtils.isNotEmpty(ccfid)){
            map.put("iCCFID", ccfid);
        }
        if(CheckUtils.isNotEmpty(districtId)){
            map.put("iDistrictID", districtId);
        }
        if(CheckUtils.isNotEmpty(minPrice)){
            map.put("iMinPrice", minPrice);
        }
        if(CheckUtils.isNotEmpty(maxPrice)){
            map.put("iMaxPrice", maxPrice);
        }
        if(CheckUtils.isNotEmpty(score)){
            map.put("iScore", score);
        }
        if(CheckUtils.isNotEmpty(minSeat)){
            map.put("iMinSeat", minSeat);
        }
        if(CheckUtils.isNotEmpty(maxSeat)){
            map.put("iMaxSeat", maxSeat);
        }
        if(CheckUtils.isNotEmpty(iPage)){
            map.put("iPage", iPage);
        }
        if (CheckUtils.isNotEmpty(iMaxRow)) {
            map.put("iMaxRow", iMaxRow);
        }
        // Load-more sends the same request. Only the iPage and iMaxRow values in the map set which
        // rows come back.
        sendRequest("api_load_course_list", isLoggedIn, map, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showLoadMoreError();
            }

            public void handleResponse(String response,int id){
                try {
                    CategoryJson categoryJson = GsonUtils.fromJson(response, CategoryJson.class);
                    // Only the newly fetched page is passed on. Nothing here merges it with the
                    // rows already shown.
                    callback.showMoreCategories(categoryJson.parameter);
                }catch (Exception e){
                    AppLogger.logError("load more category course is error");
                    // Parse failures also end in showLoadMoreError, which in CategoryPresenter
                    // hides the load-more footer, so the footer is cleared on both error paths.
                    callback.showLoadMoreError();
                }
            }
        });
    }

    /**
     * Same request as loadCategoryCourses. Success goes to showRefreshedCategories and a network
     * error goes to showRefreshError.
     */
    @Override
    public void refreshCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow) {
        Map<String, String> map = new HashMap<>();
        if(CheckUtils.isNotEmpty(ccid)){
            map.put("iCCID", ccid);
        }
        if(CheckUtils.isNotEmpty(ccfid)){
            map.put("iCCFID", ccfid);
        }
        if(CheckUtils.isNotEmpty(districtId)){
            map.put("iDistrictID", districtId);
        }
        if(CheckUtils.isNotEmpty(minPrice)){
            map.put("iMinPrice", minPrice);
        }
        if(CheckUtils.isNotEmpty(maxPrice)){
            map.put("iMaxPrice", maxPrice);
        }
        if(CheckUtils.isNotEmpty(score)){
            map.put("iScore", score);
        }
        if(CheckUtils.isNotEmpty(minSeat)){
            map.put("iMinSeat", minSeat);
        }
        if(CheckUtils.isNotEmpty(maxSeat)){
            map.put("iMaxSeat", maxSeat);
        }
        if(CheckUtils.isNotEmpty(iPage)){
            map.put("iPage", iPage);
        }
        if (CheckUtils.isNotEmpty(iMaxRow)) {
            map.put("iMaxRow", iMaxRow);
        }
        // A refresh sends whatever iPage the caller gives. Nothing here resets it to the first
        // page.
        sendRequest("api_load_course_list", isLoggedIn, map, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showRefreshError();
            }

            public void handleResponse(String response,int id){
                try {
                    CategoryJson categoryJson = GsonUtils.fromJson(response, CategoryJson.class);
                    // An empty list is handed to showRefreshedCategories as a success, not treated
                    // as a refresh error.
                    callback.showRefreshedCategories(categoryJson.parameter);
                }catch (Exception e){
                    AppLogger.logError("refresh category course is error");
                    callback.showRefreshError();
                }
            }
        });
    }

    /**
     * Loads the district list for one city through sendDefaultRequest, which takes no isLoggedIn
     * flag. Success goes to showZones and a network error goes to showZoneError.
     */
    @Override
    public void loadZones(String sCity) {
        // A blank city leaves the map empty, so the district request goes out with no city
        // parameter at all.
        HashMap<String, String> map = new HashMap<>();
        if(CheckUtils.isNotEmpty(sCity)){
            map.put("iCityId",sCity);
        }
        sendDefaultRequest("api_load_district_mall_list", map, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // In CategoryPresenter this becomes showNetworkError, so the view shows the same
                // message whether the network failed or the body could not be parsed.
                callback.showZoneError();
            }

            public void handleResponse(String response,int id){
                try {
                    // As in the course loaders, a null parse result throws when parameter is read
                    // and is caught below.
                    ZoneJson zoneJson = GsonUtils.fromJson(response, ZoneJson.class);
                    callback.showZones(zoneJson.parameter);
                }catch (Exception e){
                    AppLogger.logError("load zone is error");
                    callback.showZoneError();
                }
            }
        });
    }
}
