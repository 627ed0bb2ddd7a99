/*
 * Requests inbox pages, separately for a first load and for appending more.
 */
package co.calribex.webapp.module.inbox.model;

public interface InboxModel {
    void loadInbox(String page, String maxRow);

    void loadMoreInbox(String page, String maxRow);
}
