/*
 * Shows the loading indicator, asks a ClauseModelImpl for the clause and, on either result, hides
 * the indicator before showing the HTML or a network error. The request and both callbacks do
 * nothing while view is null.
 */
package co.calribex.webapp.module.clause.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.module.clause.contract.ClauseContract;
import co.calribex.webapp.module.clause.model.ClauseModel;
import co.calribex.webapp.module.clause.model.ClauseModelImpl;

public class ClausePresenter extends PresenterHolder<ClauseContract.ClauseView> implements ClauseCallback{

    private ClauseModel model = new ClauseModelImpl(this);

    /**
     * Called for the first load and for each retry from the error view.
     */
    public void loadClause() {
        if (null != view) {
            view.showLoading();
            model.requestClause();
        }
    }

    @Override
    public void onClauseLoaded(String html) {
        if (null != view) {
            view.hideLoading();
            view.showClause(html);
        }
    }

    @Override
    public void onClauseError() {
        if (null != view) {
            view.hideLoading();
            view.showNetworkError();
        }
    }
}
