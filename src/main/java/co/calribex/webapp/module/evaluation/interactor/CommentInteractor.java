/*
 * Declares comment operations keyed by a course id: load a page, load more, and post.
 */
package co.calribex.webapp.module.evaluation.interactor;

public interface CommentInteractor
{

    void loadComments(String cid, String page, String maxRow);

    void loadMoreComments(String cid, String page, String maxRow);

    void addComment(String cid, String score, String content);

}
