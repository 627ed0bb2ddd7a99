/*
 * The outcome of a clause fetch: HTML on success, nothing on error.
 */
package co.calribex.webapp.module.clause.presenter;

public interface ClauseCallback {
    void onClauseLoaded(String html);
    void onClauseError();
}
