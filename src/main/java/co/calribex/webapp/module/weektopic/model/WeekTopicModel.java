/*
 * Starts the weekly topic request, either as a first load or as a refresh.
 */
package co.calribex.webapp.module.weektopic.model;

public interface WeekTopicModel {
    void loadWeekTopics();
    void refreshWeekTopics();
}
