/*
 * Model contract for topic content: load, load more and refresh, each taking tid, page and maxrow
 * as strings.
 */
package co.calribex.webapp.module.topic.model;

public interface TopicModel {

    void loadTheme(String tid, String page, String maxrow);

    void loadMoreTheme(String tid, String page, String maxrow);

    void refreshTheme(String tid, String page, String maxrow);
}
