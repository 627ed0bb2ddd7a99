/*
 * Fetches the home screen's banners, main content list and topics through the inherited request
 * method. Each reply is parsed with GsonUtils into a wrapper, and its parameter list is handed to
 * the callback. It also keeps copies in a SQLite table named cache, keyed by url. Each load and
 * refresh pair calls the same endpoint with the same parameters and differs only in the callback
 * pair it reports to. The cache methods run synchronously, each opening its own cursor and closing
 * it in finally. They return null or false instead of throwing when a row is missing or a read
 * fails.
 */
package co.calribex.webapp.module.home.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.HomeBanner;
import co.calribex.webapp.entity.MainContent;
import co.calribex.webapp.entity.Topic;
import co.calribex.webapp.entity.json.HomeBannerJson;
import co.calribex.webapp.entity.json.MainContentJson;
import co.calribex.webapp.entity.json.TopicJson;
import co.calribex.webapp.module.home.presenter.PresenterCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;

/**
 * Every request answers on the callback given at construction. A response that fails to parse goes
 * to the same failure callback as a network error.
 */
public class HomeRepositoryImpl extends BaseModel implements HomeRepository {

    /**
     * Set once at construction; every request reports its success or failure to it.
     */
    private PresenterCallback callback;

    public HomeRepositoryImpl(PresenterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadBanners(String maxRow) {
        // maxRow is sent under the key iMaxRow exactly as received, with no check or default.
        Map<String, String> params = new WeakHashMap<>();
        params.put("iMaxRow", maxRow);
        request("api_load_recommend_course_list", params, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseBanners((String) response, id);
            }

            public void parseBanners(String response, int id) {
                // The try also covers the success callback. An exception thrown while the
                // presenter or view handles the list is caught and reported as
                // onBannersLoadFailed, after the success call has already begun.
                try {
                    HomeBannerJson json = GsonUtils.fromJson(response, HomeBannerJson.class);
                    // If the parser yields a null json, reading parameter throws a
                    // NullPointerException, which the catch turns into a failure.
                    callback.onBannersLoaded(json.parameter, response);
                } catch (Exception e) {
                    AppLogger.logError("load recommond is error");
                    callback.onBannersLoadFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network or HTTP errors skip parsing, and the exception is neither logged nor
                // passed on.
                callback.onBannersLoadFailed();
            }
        });
    }

    @Override
    public void loadMainContent(String page, String maxRow) {
        Map<String, String> params = new WeakHashMap<>();
        // page and maxRow are sent as iPage and iMaxRow, strings as received, so any paging
        // arithmetic is left to the caller.
        params.put("iPage", page);
        params.put("iMaxRow", maxRow);
        request("api_load_app_main_list", params, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseMainContent((String) response, id);
            }

            public void parseMainContent(String response, int id) {
                try {
                    MainContentJson json = GsonUtils.fromJson(response, MainContentJson.class);
                    callback.onMainContentLoaded(json.parameter, response);
                } catch (Exception e) {
                    AppLogger.logError("load main content is error");
                    callback.onMainContentLoadFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onMainContentLoadFailed();
            }
        });
    }

    @Override
    public void loadTopics() {
        // This request takes no parameters, so it uses the request overload that takes only the
        // endpoint and the callback.
        request("api_load_index_naer_list", new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseTopics((String) response, id);
            }

            public void parseTopics(String response, int id) {
                try {
                    TopicJson json = GsonUtils.fromJson(response, TopicJson.class);
                    callback.onTopicsLoaded(json.parameter, response);
                } catch (Exception e) {
                    AppLogger.logError("load home topic is error");
                    callback.onTopicsLoadFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onTopicsLoadFailed();
            }
        });
    }

    @Override
    public void refreshMainContent(String page, String maxRow) {
        // Same endpoint and keys as loadMainContent, so a change to one request should be mirrored
        // in the other.
        Map<String, String> params = new HashMap<>();
        params.put("iPage", page);
        params.put("iMaxRow", maxRow);
        request("api_load_app_main_list", params, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseMainContent((String) response, id);
            }

            public void parseMainContent(String response, int id) {
                try {
                    MainContentJson json = GsonUtils.fromJson(response, MainContentJson.class);
                    // On success the view gets showRefreshedMainContent instead of
                    // showMainContent.
                    callback.onMainContentRefreshed(json.parameter, response);
                } catch (Exception e) {
                    AppLogger.logError("refresh main list is error");
                    callback.onMainContentRefreshFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onMainContentRefreshFailed();
            }
        });
    }

    @Override
    public void refreshBanners(String maxRow) {
        Map<String, String> params = new WeakHashMap<>();
        params.put("iMaxRow", maxRow);
        // Same endpoint and key as loadBanners; only the reporting callbacks differ.
        request("api_load_recommend_course_list", params, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseBanners((String) response, id);
            }

            public void parseBanners(String response, int id) {
                try {
                    HomeBannerJson json = GsonUtils.fromJson(response, HomeBannerJson.class);
                    callback.onBannersRefreshed(json.parameter, response);
                } catch (Exception e) {
                    AppLogger.logError("refresh banner is error");
                    callback.onBannersRefreshFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onBannersRefreshFailed();
            }
        });
    }

    @Override
    public void refreshTopics() {
        // Same endpoint as loadTopics; results go to the refresh callbacks.
        request("api_load_index_naer_list", new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseTopics((String) response, id);
            }

            public void parseTopics(String response, int id) {
                try {
                    TopicJson json = GsonUtils.fromJson(response, TopicJson.class);
                    callback.onTopicsRefreshed(json.parameter, response);
                } catch (Exception e) {
                    AppLogger.logError("refresh home tag is error");
                    callback.onTopicsRefreshFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onTopicsRefreshFailed();
            }
        });
    }

    @Override
    public void saveCache(DatabaseHelper helper, String url, String content, String time, boolean update) {
        // hasCache below opens the database again and runs its own query before this write.
        SQLiteDatabase database = helper.getWritableDatabase();
        // UPDATE on a url with no row changes nothing, and readers only use the first matching row,
        // so a url that already has a row is updated even when the caller's flag predates its insert.
        if (update || hasCache(helper, url)) {
            // Overwrites every row with this url, not just the first one the readers see.
            database.execSQL("UPDATE cache SET cachetime = ? ,content = ? WHERE url = ?",
                    new String[]{time, content, url});
        } else {
            // The column order is a null, then url, cachetime and content, which is why the
            // readers find the time at index 2 and the content at index 3.
            database.execSQL("INSERT INTO cache VALUES(null,?,?,?)",
                    new String[]{url, time, content});
        }
    }

    @Override
    public List<MainContent> getMainContentCache(DatabaseHelper helper, String url) {
        // Declared outside the try so that finally can close it even when the query or the parse
        // throws.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{url});
            // Only the first matching row is read. moveToFirst is false on an empty result, which
            // leads to the null return.
            if (cursor.moveToFirst()) {
                // column 3 holds the cached JSON content
                MainContentJson json = GsonUtils.fromJson(cursor.getString(3), MainContentJson.class);
                return json.parameter;
            }
            return null;
        } catch (Exception e) {
            // Any failure, from opening the database to parsing, yields null, the same as having
            // no row; the exception is discarded.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<Topic> getTopicsCache(DatabaseHelper helper, String url) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{url});
            if (cursor.moveToFirst()) {
                // Same shape as getMainContentCache, but the stored content is parsed as
                // TopicJson. A url cached for another type gives whatever that parse yields, or
                // null if it throws.
                TopicJson json = GsonUtils.fromJson(cursor.getString(3), TopicJson.class);
                return json.parameter;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<HomeBanner> getBannersCache(DatabaseHelper helper, String url) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{url});
            if (cursor.moveToFirst()) {
                // The stored content is parsed as HomeBannerJson, with the same null rules as the
                // other cache readers.
                HomeBannerJson json = GsonUtils.fromJson(cursor.getString(3), HomeBannerJson.class);
                return json.parameter;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean hasCache(DatabaseHelper helper, String url) {
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{url});
            // getCount is used, so any number of rows counts; two rows for the same url still give
            // true.
            if (cursor.getCount() != 0) {
                result = true;
            }
        } catch (Exception e) {
            // A failed query reports false, so saveCache would then take the insert branch.
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public boolean isCacheExpired(DatabaseHelper helper, String url) {
        boolean isExpired = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{url});
            // With no row, isExpired stays false, so a missing entry reads as fresh. The limit 10
            // * 60 * 60 * 1000 is 36,000,000 ms, which fits in an int before widening. A time
            // saved 36,000,001 ms ago counts as expired, while one saved exactly 36,000,000 ms ago
            // does not.
            if (cursor.moveToFirst()) {
                // column 2 holds the cache time in milliseconds; entries older than 10 hours are stale
                isExpired = System.currentTimeMillis() - Long.parseLong(cursor.getString(2)) > 10 * 60 * 60 * 1000;
            }
        } catch (Exception e) {
            // A non-numeric cachetime makes Long.parseLong throw a NumberFormatException, which
            // ends up here as not expired.
            return isExpired;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExpired;
    }
}
