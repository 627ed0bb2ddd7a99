/*
 * Receives weekly topic results: a list or an error, for the first load and for a refresh.
 */
package co.calribex.webapp.module.weektopic.presenter;

import co.calribex.webapp.entity.ThemeContent;

import java.util.List;

public interface WeekTopicCallback {

    void onLoadSuccess(List<ThemeContent> topics);
    void onLoadError();

    void onRefreshSuccess(List<ThemeContent> topics);
    void onRefreshError();
}
