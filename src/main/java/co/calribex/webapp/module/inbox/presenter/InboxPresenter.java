/*
 * Relays inbox loads from the screen to InboxModelImpl and relays results back, pairing each
 * request with its indicator: the loading dialog for first loads and the list footer for
 * load-more. Every method checks that a view is attached and does nothing otherwise, including
 * skipping the model call.
 */
package co.calribex.webapp.module.inbox.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Inbox;
import co.calribex.webapp.module.inbox.contract.InboxContract;
import co.calribex.webapp.module.inbox.model.InboxModel;
import co.calribex.webapp.module.inbox.model.InboxModelImpl;

import java.util.List;

public class InboxPresenter extends PresenterHolder<InboxContract.InboxView> implements InboxCallback {

    /**
     * Built with this presenter as its callback, so the model's results return to the overrides
     * below.
     */
    private InboxModel model = new InboxModelImpl(this);

    public InboxPresenter() {
    }

    public void loadInbox(String page, String maxRow) {
        if (view != null) {
            view.showLoading();
            model.loadInbox(page, maxRow);
        }
    }

    public void loadMoreInbox(String page, String maxRow) {
        if (view != null) {
            view.showLoadMore();
            model.loadMoreInbox(page, maxRow);
        }
    }

    @Override
    public void showInbox(List<Inbox> inboxList) {
        if (view != null) {
            view.hideLoading();
            view.showInbox(inboxList);
        }
    }

    @Override
    public void showError() {
        if (view != null) {
            // Both parse and network failures reach here, so the loading dialog is hidden before
            // the error view appears.
            view.hideLoading();
            view.showNetError();
        }
    }

    @Override
    public void appendInbox(List<Inbox> inboxList) {
        if (view != null) {
            view.hideLoadMore();
            view.appendInbox(inboxList);
        }
    }

    @Override
    public void showLoadMoreError() {
        if (view != null) {
            view.hideLoadMore();
            view.showLoadError();
        }
    }
}
