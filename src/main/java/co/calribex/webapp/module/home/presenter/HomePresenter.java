/*
 * Connects the home view to the repository. Public load, refresh and cache methods forward to the
 * repository, and the PresenterCallback methods pass results back to the view. Loads and refreshes
 * answer later through those callbacks, while the cache methods read or write the database and
 * return directly. Callbacks that check for a view drop their results when none is attached.
 */
package co.calribex.webapp.module.home.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.entity.HomeBanner;
import co.calribex.webapp.entity.MainContent;
import co.calribex.webapp.entity.Topic;
import co.calribex.webapp.module.home.contract.HomeContract;
import co.calribex.webapp.module.home.repository.HomeRepository;
import co.calribex.webapp.module.home.repository.HomeRepositoryImpl;

import java.util.List;

/**
 * The repository is built with this presenter as its callback. Results go to the view held in the
 * field named view, and most callbacks check it for null first.
 */
public class HomePresenter extends PresenterHolder<HomeContract.HomeView> implements PresenterCallback {

    /**
     * Created once in the constructor and never replaced, so every request from this presenter
     * reports back to this presenter.
     */
    private HomeRepository repository;

    public HomePresenter() {
        repository = new HomeRepositoryImpl(this);
    }

    /**
     * Sends the request and returns at once; the result arrives in onBannersLoaded or
     * onBannersLoadFailed.
     */
    public void loadBanners(String maxRow) {
        repository.loadBanners(maxRow);
    }

    public void loadMainContent(String page, String maxRow) {
        // Nothing is requested while no view is attached. The showLoading here pairs with
        // hideLoading on either success or failure.
        if (view != null) {
            view.showLoading();
            repository.loadMainContent(page, maxRow);
        }
    }

    public void loadTopics() {
        repository.loadTopics();
    }

    /**
     * Uses the same endpoint and parameters as loadMainContent, but results go to the refresh
     * callbacks and no loading indicator is shown.
     */
    public void refreshMainContent(String page, String maxRow) {
        repository.refreshMainContent(page, maxRow);
    }

    public void refreshBanners(String maxRow) {
        repository.refreshBanners(maxRow);
    }

    public void refreshTopics() {
        repository.refreshTopics();
    }

    @Override
    public void onBannersLoaded(List<HomeBanner> banners, String json) {
        view.showBanners(banners, json);
    }

    @Override
    public void onBannersLoadFailed() {
    }

    @Override
    public void onMainContentLoaded(List<MainContent> mainContent, String json) {
        if (view != null) {
            view.hideLoading();
            // An exception thrown by showMainContent is caught in the repository and comes back as
            // onMainContentLoadFailed, so the view then also gets the error.
            view.showMainContent(mainContent, json);
        }
    }

    @Override
    public void onMainContentLoadFailed() {
        if (view != null) {
            view.hideLoading();
            view.showMainContentError();
        }
    }

    @Override
    public void onTopicsLoaded(List<Topic> topics, String json) {
        if (view != null) {
            view.showTopics(topics, json);
        }
    }

    @Override
    public void onTopicsLoadFailed() {
    }

    @Override
    public void onMainContentRefreshed(List<MainContent> mainContent, String json) {
        if (view != null) {
            view.showRefreshedMainContent(mainContent, json);
        }
    }

    @Override
    public void onMainContentRefreshFailed() {
        if (view != null) {
            view.showMainContentRefreshError();
        }
    }

    @Override
    public void onBannersRefreshed(List<HomeBanner> banners, String json) {
        if (view != null) {
            view.showRefreshedBanners(banners, json);
        }
    }

    @Override
    public void onBannersRefreshFailed() {
        if (view != null) {
            view.showBannerRefreshError();
        }
    }

    @Override
    public void onTopicsRefreshed(List<Topic> topics, String json) {
        if (view != null) {
            view.showRefreshedTopics(topics, json);
        }
    }

    @Override
    public void onTopicsRefreshFailed() {
        if (view != null) {
            view.showTopicRefreshError();
        }
    }

    /**
     * The update flag is passed straight through; the repository still overwrites when the url
     * already has a row.
     */
    public void saveCache(DatabaseHelper helper, String url, String content, String time, boolean update) {
        repository.saveCache(helper, url, content, time, update);
    }

    /**
     * The result is null when there is no row for url or its content fails to parse, so callers
     * must check it before use.
     */
    public List<MainContent> getMainContentCache(DatabaseHelper helper, String url) {
        if (view != null) {
            view.showLoading();
        }
        return repository.getMainContentCache(helper, url);
    }

    public List<Topic> getTopicsCache(DatabaseHelper helper, String url) {
        return repository.getTopicsCache(helper, url);
    }

    public List<HomeBanner> getBannersCache(DatabaseHelper helper, String url) {
        return repository.getBannersCache(helper, url);
    }

    public boolean hasCache(DatabaseHelper helper, String url) {
        return repository.hasCache(helper, url);
    }

    /**
     * Returns false when the url has no row, so call hasCache first to tell a missing entry from a
     * fresh one.
     */
    public boolean isCacheExpired(DatabaseHelper helper, String url) {
        return repository.isCacheExpired(helper, url);
    }
}
