/*
 * Bridges the about screen and AboutModelImpl. It starts the load behind a loading indicator and,
 * acting as the model's callback, closes that indicator before showing either the HTML or the
 * network error.
 */
package co.calribex.webapp.module.about.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.module.about.contract.AboutContract;
import co.calribex.webapp.module.about.model.AboutModel;
import co.calribex.webapp.module.about.model.AboutModelImpl;

public class AboutPresenter extends PresenterHolder<AboutContract.AboutView> implements AboutCallback{

    private AboutModel model;

    public AboutPresenter() {
        model = new AboutModelImpl(this);
    }

    public void loadAbout(){
        // Without an attached view nothing is requested, so no result can arrive for a missing
        // screen.
        if (view !=null){
            view.showLoading();
            model.loadAbout();
        }
    }

    @Override
    public void showContent(String htmlContent) {
        if (view !=null){
            view.hideLoading();
            view.showContent(htmlContent);
        }
    }

    @Override
    public void showError() {
        if (view !=null){
            view.hideLoading();
            view.showNetworkError();
        }
    }
}
