package co.calribex.webapp.module.evaluation.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Comment;

import java.util.List;

/**
 * View callbacks for a comment list: empty, progress, paging footer, full or appended pages, and
 * errors.
 */
public class CommentContract {
    public interface CommentView extends BaseView {
        void showEmpty();

        void showProgress();

        void hideProgress();

        void showComments(List<Comment> comments);

        void appendComments(List<Comment> comments);

        void showFooter();

        void hideFooter();

        void showError(String errorMsg);
    }
}
