/*
 * Shows the privacy clause as HTML in a ReleaseWebView, loading it through ClausePresenter. The
 * web view is set up before the first request so that showClause can render into it. On failure
 * the web view is hidden and an error view, inflated from a ViewStub the first time, retries the
 * request when tapped. The web view is destroyed when the activity is destroyed.
 */
package co.calribex.webapp.module.clause.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.ReleaseWebView;
import co.calribex.webapp.module.clause.contract.ClauseContract;
import co.calribex.webapp.module.clause.presenter.ClausePresenter;

public class ClauseActivity extends BaseActivity<ClausePresenter> implements ClauseContract.ClauseView {
    private ReleaseWebView webView;
    private View networkErrorView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.str_caluse));
        setBackButton();

        setBaseContentView(R.layout.act_clause);

        initWebView();
        loadClause();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new ClausePresenter();
        mPresenter.setPresenter(this);
    }

    private void initWebView() {
        webView = (ReleaseWebView) findViewById(R.id.webview_privacy);
        WebSettings settings = webView.getSettings();
        // Turns on DOM storage and the web database and uses the default cache mode for the page's
        // content.
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void loadClause() {
        mPresenter.loadClause();
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showClause(String html) {
        showHtml(html);
    }

    @Override
    public void showNetworkError() {
        showErrorView();
    }

    private void showHtml(String html) {
        // Undoes showErrorView, so a successful retry shows the web view again and hides the error
        // view.
        webView.setVisibility(View.VISIBLE);
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.GONE);
        }

        // The HTML string is loaded directly instead of from a URL, as plain UTF-8 text rather
        // than a data URL, so '#' and '%' in it stay as written.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void showErrorView() {
        webView.setVisibility(View.GONE);

        // The stub is inflated on the first failure only, and later failures just make the
        // inflated view visible again.
        if (CheckUtils.isNull(networkErrorView)) {
            networkErrorView = ((ViewStub) findViewById(R.id.vstub_network_error)).inflate();
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry goes through the presenter, which shows the loading dialog again.
                    loadClause();
                }
            });
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any Throwable from destroy is ignored, so teardown always completes.
        try {
            webView.destroy();
        } catch (Throwable e) {}
    }
}
