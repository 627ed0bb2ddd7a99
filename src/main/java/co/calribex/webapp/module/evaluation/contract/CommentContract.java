package co.calribex.webapp.module.evaluation.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Comment;

import java.util.List;

/**
 * View callbacks for a comment list: the paging footer, full or appended pages, load errors and
 * the outcome of adding a comment.
 */
public class CommentContract {
    public interface CommentView extends BaseView {
        void showAddError();

        void showLoadingMore();

        void hideLoadingMore();

        void showComments(List<Comment> comments);

        void appendComments(List<Comment> comments);

        void showLoadError();

        void showLoadMoreError();

        void showAddResult(String result);
    }
}
