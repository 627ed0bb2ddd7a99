/*
 * Shows the about text in a WebView. Setup configures the WebView and asks the presenter to load;
 * the presenter's view callbacks then either render the HTML or swap the WebView for a lazily
 * inflated error view whose click retries the load. The two states stay exclusive because each
 * path sets the visibility of both views.
 */
package co.calribex.webapp.module.about.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.HtmlUtils;
import co.calribex.webapp.common.utils.ReleaseWebView;
import co.calribex.webapp.module.about.contract.AboutContract;
import co.calribex.webapp.module.about.presenter.AboutPresenter;

public class AboutActivity extends BaseActivity<AboutPresenter> implements AboutContract.AboutView
{

    /**
     * Null until the first network error inflates the stub, then reused, because a ViewStub can be
     * inflated only once.
     */
    private View errorView;
    private ReleaseWebView webView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before initWebView looks up the WebView. The WebView must exist
        // before loadAbout, because any result ends in renderHtml or showErrorView, and both use
        // it.
        setTitle(getString(R.string.str_about));
        setBackButton();
        setBaseContentView(R.layout.act_about);

        initWebView();

        loadAbout();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new AboutPresenter();
        // The activity is handed to the presenter, whose load and result methods act only while
        // its view is non-null.
        mPresenter.setPresenter(this);
    }

    private void initWebView(){
        webView = (ReleaseWebView) findViewById(R.id.webview_introduction);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void loadAbout(){
        mPresenter.loadAbout();
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()){
            case R.id.tv_left_title://返回
                onBackPressed();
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
    public void showContent(String text) {
        renderHtml(text);
    }

    @Override
    public void showNetworkError() {
        showErrorView();
    }

    //使用浏览器渲染html
    private void renderHtml(String content){
        webView.setVisibility(View.VISIBLE);
        if (CheckUtils.isNotNull(errorView)){
            errorView.setVisibility(View.GONE);
        }
        String html = HtmlUtils.wrapHtml(content);
        // The html is passed inline as plain text (not a data URL, where '#' and '%' would be
        // read as URL syntax), in UTF-8 so that non-ASCII text decodes correctly.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void showErrorView(){
        webView.setVisibility(View.GONE);
        if (CheckUtils.isNotNull(errorView)) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            //启动布局view
            ViewStub vStub = (ViewStub)findViewById(R.id.vstub_network_error);
            // A retry that fails again takes the branch above, which only makes the cached view
            // visible.
            errorView = vStub.inflate();
            //重新加载
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAbout();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any throwable from destroy is ignored, so teardown finishes after super.onDestroy has
        // run.
        try {
            webView.destroy();
        }catch (Throwable e){}
    }
}
