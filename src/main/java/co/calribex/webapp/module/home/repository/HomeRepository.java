package co.calribex.webapp.module.home.repository;

import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.entity.HomeBanner;
import co.calribex.webapp.entity.MainContent;
import co.calribex.webapp.entity.Topic;

import java.util.List;

/**
 * Load and refresh requests report through a callback. The cache methods run synchronously on the
 * helper's database, with rows keyed by url.
 */
public interface HomeRepository {

    void loadBanners(String maxRow);

    void loadMainContent(String page, String maxRow);

    void loadTopics();

    void refreshMainContent(String page, String maxRow);

    void refreshBanners(String maxRow);

    void refreshTopics();

    /**
     * With update set, the existing row for url is overwritten; otherwise a new row is inserted,
     * unless the url already has one, which is then overwritten.
     * time is read back as epoch milliseconds.
     */
    void saveCache(DatabaseHelper helper, String url, String content, String time, boolean update);

    List<MainContent> getMainContentCache(DatabaseHelper helper, String url);

    List<Topic> getTopicsCache(DatabaseHelper helper, String url);

    List<HomeBanner> getBannersCache(DatabaseHelper helper, String url);

    boolean hasCache(DatabaseHelper helper, String url);

    boolean isCacheExpired(DatabaseHelper helper, String url);
}
