package co.calribex.webapp.module.home.presenter;

import co.calribex.webapp.entity.HomeBanner;
import co.calribex.webapp.entity.MainContent;
import co.calribex.webapp.entity.Topic;

import java.util.List;

/**
 * For each request exactly one method here fires: success, or failure (a network error or a reply
 * that fails to parse). json is the raw response the list came from.
 */
public interface PresenterCallback {

    void onBannersLoaded(List<HomeBanner> banners, String json);

    void onBannersLoadFailed();

    void onMainContentLoaded(List<MainContent> mainContent, String json);

    void onMainContentLoadFailed();

    void onTopicsLoaded(List<Topic> topics, String json);

    void onTopicsLoadFailed();

    void onMainContentRefreshed(List<MainContent> mainContent, String json);

    void onMainContentRefreshFailed();

    void onBannersRefreshed(List<HomeBanner> banners, String json);

    void onBannersRefreshFailed();

    void onTopicsRefreshed(List<Topic> topics, String json);

    void onTopicsRefreshFailed();
}
