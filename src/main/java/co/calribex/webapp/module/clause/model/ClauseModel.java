/*
 * Starts one clause fetch, with no return value.
 */
package co.calribex.webapp.module.clause.model;

public interface ClauseModel {
    void requestClause();
}
