/*
 * Declares what a weekly topic screen shows: the first load's topics or its error, and the
 * refreshed topics or a refresh error.
 */
package co.calribex.webapp.module.weektopic.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.ThemeContent;

import java.util.List;

public class WeekTopicContract {

    public interface WeekTopicView extends BaseView{
        void showLoadError();
        void showTopics(List<ThemeContent> topics);

        void showRefreshError();
        void showRefreshedTopics(List<ThemeContent> topics);
    }
}
