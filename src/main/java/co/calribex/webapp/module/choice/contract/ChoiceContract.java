/*
 * Declares what a course-choice screen must do for a presenter: handle the first load, a refresh
 * and load-more, each with its own result and failure method, and show or hide the load-more
 * footer.
 */
package co.calribex.webapp.module.choice.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Choice;

import java.util.List;

public class ChoiceContract {

    public interface ChoiceView extends BaseView {
        void showLoadMoreFooter();
        void showChoices(List<Choice> result);
        void hideLoadMoreFooter();
        void showMoreChoices(List<Choice> result);
        void showLoadError();
        void showRefreshedChoices(List<Choice> result);
        void showLoadMoreFailure();
        void showRefreshFailure();
    }
}
