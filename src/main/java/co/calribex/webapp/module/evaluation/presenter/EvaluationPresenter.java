/*
 * Connects the comment screen to the network layer. The view's requests go through this presenter
 * to a CommentInteractorImpl, which calls back into this presenter, and the presenter forwards
 * each result to the attached view. The presenter and its interactor reference each other from
 * construction. Load-more keeps the view's footer shown from the request until a result or an
 * error arrives.
 */
package co.calribex.webapp.module.evaluation.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Comment;
import co.calribex.webapp.module.evaluation.contract.CommentContract;
import co.calribex.webapp.module.evaluation.interactor.CommentInteractor;
import co.calribex.webapp.module.evaluation.interactor.CommentInteractorImpl;

import java.util.List;

/**
 * Relays between CommentInteractor and the attached CommentView. The inherited field view
 * holds that view, and each view call is skipped while it is null.
 */
public class EvaluationPresenter extends PresenterHolder<CommentContract.CommentView> implements CommentCallback
{

    private CommentInteractor interactor;

    public EvaluationPresenter()
    {
        // Passes this as the callback, so every interactor result lands in the overridden methods
        // below.
        interactor = new CommentInteractorImpl(this);
    }

    public void loadComments(String cid, String page, String maxRow)
    {
        // Unlike the other requests, this one is sent even with no view attached. Its reply is
        // then dropped by onCommentsLoaded or onLoadError.
        interactor.loadComments(cid, page, maxRow);
    }

    public void loadMoreComments(String cid, String page, String maxRow)
    {
        if (view != null)
        {
            // The footer is shown before the request so that onMoreCommentsLoaded and
            // onLoadMoreError, which both hide it, pair with a shown footer.
            view.showLoadingMore();
            interactor.loadMoreComments(cid, page, maxRow);
        }
    }

    public void addComment(String cid, String score, String content)
    {
        if (view != null)
        {

            interactor.addComment(cid, score, content);

        }
    }

    @Override
    public void onCommentsLoaded(List<Comment> comments)
    {
        if (view != null)
        {
            view.showComments(comments);
        }
    }

    @Override
    public void onLoadError()
    {
        if (view != null)
        {
            view.showLoadError();

        }
    }

    @Override
    public void onMoreCommentsLoaded(List<Comment> comments)
    {
        if (view != null)
        {

            view.hideLoadingMore();
            view.appendComments(comments);

        }
    }

    @Override
    public void onLoadMoreError()
    {
        if (view != null)
        {
            view.hideLoadingMore();
            view.showLoadMoreError();

        }
    }

    @Override
    public void onAddResult(String result)
    {
        if (view != null)
        {
            // The raw add status is passed to showAddResult. The view treats "success" as a posted
            // comment.
            view.showAddResult(result);
        }
    }

    @Override
    public void onAddError()
    {
        if (view != null)
        {
            view.showAddError();
        }
    }
}
