/*
 * Receives the outcome of three topic requests (first load, next page and pull-to-refresh), each
 * as either a result list or an error.
 */
package co.calribex.webapp.module.topic.presenter;

import co.calribex.webapp.entity.ThemeContent;

import java.util.List;

public interface TopicListCallback {

    void onLoadSuccess(List<ThemeContent> list);

    void onLoadError();

    void onLoadMoreSuccess(List<ThemeContent> list);

    void onLoadMoreError();

    void onRefreshSuccess(List<ThemeContent> list);

    void onRefreshError();
}
