/*
 * Declares the callbacks a home screen implements so the presenter can hand it banners, main
 * content and topics, each with the raw JSON it was parsed from. There are separate methods for a
 * first load, a refresh and their failures.
 */
package co.calribex.webapp.module.home.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.HomeBanner;
import co.calribex.webapp.entity.MainContent;
import co.calribex.webapp.entity.Topic;

import java.util.List;

public class HomeContract {

    /**
     * showLoading and hideLoading come from BaseView; the presenter calls them around main-content
     * loading.
     */
    public interface HomeView extends BaseView {

        void showBanners(List<HomeBanner> banners, String json);

        void showMainContent(List<MainContent> mainContent, String json);

        void showTopics(List<Topic> topics, String json);

        void showRefreshedMainContent(List<MainContent> mainContent, String json);

        void showRefreshedBanners(List<HomeBanner> banners, String json);

        void showRefreshedTopics(List<Topic> topics, String json);

        void showMainContentError();

        void showBannerRefreshError();

        void showMainContentRefreshError();

        void showTopicRefreshError();
    }
}
