/*
 * Describes tag loading: one request whose result goes to a callback, plus reading, writing and
 * age-checking one cached row of the tag response.
 */
package co.calribex.webapp.module.tag.model;

import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.entity.BigTag;

import java.util.List;

public interface TagModel {
   void requestTags();
   void saveCache(DatabaseHelper database, String content, String cacheTime, boolean hasCache);
   List<BigTag> loadCache(DatabaseHelper database);
   boolean hasCache(DatabaseHelper database);
   boolean isCacheExpired(DatabaseHelper database);
}
