/*
 * Holds the view contract for the topic list. The initial load, refresh and paging each get their
 * own display and error methods, and the load-more footer can be shown or hidden.
 */
package co.calribex.webapp.module.topic.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.ThemeContent;

import java.util.List;

public class TopicContract {
    public interface TopicView extends BaseView {
        void showLoadMoreError();

        void showRefreshError();

        void showLoadMoreFooter();

        void showTheme(List <ThemeContent> contentList);

        void showMoreTheme(List <ThemeContent> contentList);

        void showRefreshedTheme(List <ThemeContent> contentList);

        void showLoadError();

        void hideLoadMoreFooter();
    }
}
