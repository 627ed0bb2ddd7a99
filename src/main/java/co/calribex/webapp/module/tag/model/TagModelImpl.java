/*
 * Fetches the tag list over the network and keeps the last raw response as one row of a local
 * cache table, keyed by the request name. The response is parsed from JSON and handed to the
 * callback given at construction, along with the unparsed text so the caller can store it through
 * saveCache. The three cache readers each query that row. Each returns null or false when the row
 * is missing or anything throws, and closes its cursor in finally.
 */
package co.calribex.webapp.module.tag.model;

import android.database.Cursor;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.BigTag;
import co.calribex.webapp.entity.json.TagJson;
import co.calribex.webapp.module.tag.presenter.TagModelCallback;

import java.util.List;

import okhttp3.Call;

public class TagModelImpl extends BaseModel implements TagModel {

    private TagModelCallback presenter;

    public TagModelImpl(TagModelCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void requestTags() {
        request("api_load_tag_list", false, new  StringCallback(){
            @Override
            public void onResponse(Object response, int id) {
               handleResponse((String) response, id);
            }

            // If parsing fails, the presenter gets the same failure callback as for a network
            // error.
            public void handleResponse(String response, int id) {
                try {
                    TagJson tagJson= GsonUtils.fromJson(response,TagJson.class);
                    // The raw text travels with the parsed list so the view can cache exactly what
                    // was received.
                    presenter.onTagsLoaded(tagJson.parameter.taglist,response);
                } catch (Exception e) {
                    AppLogger.logError("load tag is error");
                    presenter.onLoadFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onLoadFailed();
            }


        });
    }
    @Override
    public void saveCache(DatabaseHelper database, String content, String cacheTime, boolean hasCache) {
        // The caller's flag picks the statement: update the existing row for this request name, or
        // insert a new one. A new row's columns are id, name, cache time and content, and the
        // readers rely on that order when they read time at index 2 and content at index 3.
        if (hasCache) {
            database.getReadableDatabase().execSQL("UPDATE cache SET cachetime = ? ,content = ? WHERE url = ?"
                    , new String[]{cacheTime, content, "api_load_tag_list"});
        } else {
            database.getReadableDatabase().execSQL("INSERT INTO cache VALUES(null,?,?,?)",
                    new String[]{"api_load_tag_list", cacheTime, content});
        }
    }

    @Override
    public List<BigTag> loadCache(DatabaseHelper database) {
        Cursor c = null;
        try {
            c = database.getReadableDatabase().rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{"api_load_tag_list"});
            if (c.moveToFirst()) {
                return GsonUtils.fromJson(c.getString(3),TagJson.class).parameter.taglist;
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        // Null means there is no cached row, or its content failed to parse.
        return null;
    }

    @Override
    public boolean hasCache(DatabaseHelper database) {
        Cursor c = null;
        try {
            c = database.getReadableDatabase().rawQuery("SELECT * FROM cache WHERE url = ?",
                    new String[]{"api_load_tag_list"});
            // Any matching row counts as a cache; the row's contents are not checked here.
            return c.getCount() != 0;
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    @Override
    public boolean isCacheExpired(DatabaseHelper database) {
        Cursor c = null;
        try {
            c = database.getReadableDatabase().rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{"api_load_tag_list"});
            if (c.moveToFirst()) {
                // Ten hours is 10*60*60*1000 = 36,000,000 ms. A row saved at time T counts as
                // expired only once more than that has passed, for example at T plus 11 hours. A
                // stored time that does not parse throws and falls through to false.
                return System.currentTimeMillis() - Long.parseLong(c.getString(2)) > 10 * 60 * 60 * 1000;
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        // A missing row reports not expired.
        return false;
    }
}
