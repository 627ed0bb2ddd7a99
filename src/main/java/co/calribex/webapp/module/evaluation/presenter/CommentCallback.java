/*
 * Result hooks for comment requests, with one success and one failure method for each operation:
 * initial load, load more, and add.
 */
package co.calribex.webapp.module.evaluation.presenter;

import co.calribex.webapp.entity.Comment;

import java.util.List;

public interface CommentCallback
{

    void onCommentsLoaded(List<Comment> comments);

    void onLoadError();


    void onMoreCommentsLoaded(List<Comment> comments);

    void onLoadMoreError();


    void onAddResult(String result);

    void onAddError();

}
