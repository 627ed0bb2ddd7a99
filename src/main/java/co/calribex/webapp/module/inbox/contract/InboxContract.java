/*
 * Declares what the inbox presenter tells its screen: the first list, appended rows, load errors,
 * and showing or hiding the load-more indicator.
 */
package co.calribex.webapp.module.inbox.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Inbox;

import java.util.List;

public class InboxContract {
    public interface InboxView extends BaseView {
        void showInbox(List<Inbox> inboxList);

        void showNetError();

        void appendInbox(List<Inbox> inboxList);

        void showLoadError();

        void showLoadMore();

        void hideLoadMore();
    }
}
