/*
 * Carries results from the about model to its presenter: either HTML text or a failure.
 */
package co.calribex.webapp.module.about.presenter;

public interface AboutCallback {

    void showError();
    void showContent(String htmlText);
}
