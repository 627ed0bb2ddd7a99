/*
 * Screen methods for showing clause HTML or a network error.
 */
package co.calribex.webapp.module.clause.contract;

import co.calribex.webapp.base.BaseView;

public class ClauseContract {
    public interface ClauseView extends BaseView{
        void showClause(String html);
        void showNetworkError();
    }
}
