/*
 * Requests favourite lists for a first load, a next page or a refresh, given a type, a page and a
 * page size.
 */
package co.calribex.webapp.module.collection.model;

public interface CollectionModel {
    void loadCollections(String type, String pageIndex, String pageSize);
    void loadMoreCollections(String type, String pageIndex, String pageSize);
    void refreshCollections(String type, String pageIndex, String pageSize);
}
