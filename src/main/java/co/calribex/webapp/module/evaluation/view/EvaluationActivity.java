/*
 * Shows a course's comments in a paging list and lets the user post a rated comment. On start it
 * reads the course id from the intent and asks the presenter for page 1 with 20 rows. Scrolling to
 * the end asks for the next page, and the send key on the input posts the text with the rating bar
 * value. Results come back through the CommentView methods, which replace or extend the comment
 * list that the adapter shares, so each list change is followed by notifyDataSetChanged.
 */
package co.calribex.webapp.module.evaluation.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.CommentAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.views.LoadMoreListView;
import co.calribex.webapp.entity.Comment;
import co.calribex.webapp.module.evaluation.contract.CommentContract;
import co.calribex.webapp.module.evaluation.presenter.EvaluationPresenter;
import co.calribex.webapp.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class EvaluationActivity extends BaseActivity<EvaluationPresenter>
    implements CommentContract.CommentView
{

    private LoadMoreListView listView;
    private EditText commentInput;
    private RatingBar ratingBar;

    /**
     * 1-based page number. It is incremented before each load-more request and decremented when
     * that request fails.
     */
    private int page = 1;
    private String courseId;
    /**
     * The same list object the adapter displays. It stays null until the first page or the first
     * posted comment arrives.
     */
    private List<Comment> comments;
    private CommentAdapter adapter;
    /**
     * Set once an empty page comes back and never cleared, which stops further load-more requests.
     */
    private boolean noMoreData;

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle(getString(R.string.str_evaluation));
        setBackButton();
        setBaseContentView(R.layout.act_evaluation);

        // Order matters: setBaseContentView must run before findViewById can find the views, and
        // the views must be bound before initData and setListeners use them. initData also relies
        // on mPresenter already being set by initPresenter.
        bindViews();
        initData();
        setListeners();
    }

    @Override
    protected void initPresenter()
    {
        mPresenter = new EvaluationPresenter();
        mPresenter.setPresenter(this);
    }



    private void bindViews()
    {
        commentInput = (EditText) findViewById(R.id.et_comment);
        ratingBar = (RatingBar) findViewById(R.id.rb_evaluation);
        listView = (LoadMoreListView) findViewById(R.id.lv_evaluation);
    }



    private void initData()
    {

        courseId = (String)getValueFromIntent("iCID");
       
        // With no course id nothing is loaded, and posting is skipped too, since the send path
        // also checks courseId.
        if (CheckUtils.isNotEmpty(courseId))
        {
            mPresenter.loadComments(courseId, String.valueOf(page), "20");
        }
    }

    private void setListeners()
    {
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {

                // Asks for more only when a list is shown with at least 10 rows and no empty page
                // has been seen. For example, after a first page of 20 rows, page goes from 1 to 2
                // and page 2 with 20 rows is requested. A first page of 9 or fewer rows never
                // triggers paging.
                if (CheckUtils.isNotNull(comments) && comments.size() > 9 && !noMoreData)
                {
                    page++;
                    mPresenter.loadMoreComments(courseId,
                        String.valueOf(page), "20");
                }

            }


        });
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                if (EditorInfo.IME_ACTION_SEND == actionId) {

                        String commentContent = commentInput.getText().toString();

                    // Empty text shows a toast and returns true, so the send action is consumed
                    // without a request.
                    if (CheckUtils.isEmpty(commentContent))
                    {
                        showShortToast(R.string.str_no_comments);
                        return true;
                    }

                    if (CheckUtils.isNotEmpty(courseId)) {

                            // getRating returns a float, so a four-star rating is sent as "4.0".
                            mPresenter.addComment(courseId, String.valueOf(ratingBar.getRating()), commentContent);

                    }
                }
                return false;
            }
        });

    }

    @Override
    protected void initWidgetClick(View view)
    {
        // Only the left title view is handled, and it acts as the back button.
        switch (view.getId())
        {
            case R.id.tv_left_title:
                onBackPressed();
                break;

        }
    }

    @Override
    public void showLoading()
    {
       showLoadingDialog();

    }

    @Override
    public void hideLoading()
    {
        dismissLoadingDialog();

    }

    @Override
    public void showLoadingMore()
    {
        listView.showLoadingFooter();
    }

    @Override
    public void hideLoadingMore()
    {
        listView.loadMoreComplete();
    }

    @Override
    public void showComments(List<Comment> comments)
    {

        this.comments = comments;

        // A new adapter is built around the received list, so this replaces whatever was shown
        // before.
        adapter = new CommentAdapter(this, this.comments);
        listView.setAdapter(adapter);

    }

    /**
     * Left empty, so a failed first load leaves the list unchanged and shows nothing.
     */
    @Override
    public void showLoadError()
    {

    }

    @Override
    public void appendComments(List<Comment> comments)
    {
        // An empty page marks the end: paging stops for good and the list view is told loading has
        // finished. Otherwise the rows join the shared list the adapter reads.
        if (comments.size() == 0) {

            noMoreData = true;
            listView.setLoadMoreFinished(true, true);

        } else {

            this.comments.addAll(comments);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadMoreError()
    {

        page--;
        showShortToast(R.string.str_load_error);

    }

    @Override
    public void showAddResult(String result)
    {

        // Any status other than "success", including null, counts as a failure.
        if ("success".equals(result))
        {

            // Builds the new row locally from the saved profile image and first name instead of
            // reloading the list. Its content is the text still in the input when the reply
            // arrives, read before the input is cleared below.
            Comment comment = new Comment();
            comment.sProfilePicture = UserPrefs.getInstance().getString("image", "");
            comment.sFirstName = UserPrefs.getInstance().getString("sFirstName", "");
            comment.sLastName = "";
            comment.sContent = commentInput.getText().toString();
            // With no first page shown yet, the new comment starts the list.
            if (comments == null)
            {
                showComments(new ArrayList<Comment>());
            }
            comments.add(comment);
            adapter.notifyDataSetChanged();
            commentInput.setText("");
            showShortToast(getString(R.string.str_comment_success));
        }
        else
        {
            showShortToast(getString(R.string.str_comment_error));
        }


    }

    @Override
    public void showAddError()
    {
        showShortToast(getString(R.string.str_comment_error));
    }

}
