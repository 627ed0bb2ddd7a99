/*
 * Operations on an event detail: load, refresh, and adding or removing a collection entry for an
 * object id and type.
 */
package co.calribex.webapp.module.activity.model;

public interface ActivityModel {

    void loadActivity(boolean isShowLoading,String eid);

    void refreshActivity(boolean isShowLoading,String eid);

    void addCollection(String id,String type);

    void removeCollection(String id,String type);
}
