/*
 * Receives the inbox model's results: first-load rows or failure, and appended rows or load-more
 * failure.
 */
package co.calribex.webapp.module.inbox.presenter;

import co.calribex.webapp.entity.Inbox;

import java.util.List;

public interface InboxCallback {
    void showInbox(List<Inbox> inboxList);

    void showError();

    void appendInbox(List<Inbox> inboxList);

    void showLoadMoreError();
}
