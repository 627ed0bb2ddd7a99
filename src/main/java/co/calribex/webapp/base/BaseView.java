package co.calribex.webapp.base;

/**
 * Common view contract: every screen can show and hide its loading state.
 */
public interface BaseView {

    void showLoading();

    void hideLoading();
}
