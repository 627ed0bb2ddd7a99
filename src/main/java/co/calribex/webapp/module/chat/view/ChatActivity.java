/*
 * Shows one conversation with another member. It reads that member's id from a push notification's
 * JSON extra, or else from an Inbox in the intent, and then loads the newest page. Pulling the
 * list loads older pages and puts them above the current messages; page, noMoreData and chatList
 * track this paging. Sending adds a local message marked isSending, clears the input and asks the
 * presenter to send; a "success" status then clears the mark on the last list item. A failed first
 * load swaps the list and input for an error view that retries when clicked.
 */
package co.calribex.webapp.module.chat.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.ChatAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.ChatDateComparator;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.DateUtils;
import co.calribex.webapp.common.views.DropdownLoadListView;
import co.calribex.webapp.entity.Chat;
import co.calribex.webapp.entity.Inbox;
import co.calribex.webapp.module.chat.contract.ChatContract;
import co.calribex.webapp.module.chat.presenter.ChatPresenter;
import co.calribex.webapp.prefs.UserPrefs;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity<ChatPresenter> implements ChatContract.ChatView {

    /**
     * Last page requested. It starts at 1, goes up before each older-page request and goes back
     * down when that request fails.
     */
    private int page = 1;
    /**
     * Null until the first page arrives. renderChats then takes the server's list itself, and
     * later sends and older pages add to it.
     */
    private List<Chat> chatList;
    private String otherMid;
    /**
     * Null until the first failed load inflates the stub.
     */
    private View netErrorView;
    /**
     * Set only on the non-push path, where it supplies otherMid and the title.
     */
    private Inbox inbox;
    /**
     * Set once an older-page request returns an empty list, which blocks further pulls. Nothing
     * here clears it again.
     */
    private boolean noMoreData;
    private ChatAdapter adapter;
    private DropdownLoadListView listView;
    private EditText inputEdit;
    private String inputText;

    /**
     * The layout must be set before findViews. The views must be found before bindListeners
     * attaches listeners to them.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setBackButton();
        setBaseContentView(R.layout.act_chat);

        findViews();

        loadIntentData();

        bindListeners();
    }

    @Override
    protected void initPresenter() {
        // loadIntentData calls mPresenter, so the presenter must exist before initViews runs.
        mPresenter = new ChatPresenter();
        mPresenter.setPresenter(this);
    }

    private void findViews() {
        listView = (DropdownLoadListView) findViewById(R.id.lv_chat);
        inputEdit = (EditText) findViewById(R.id.et_rpcontent);
    }

    private void loadIntentData() {
        // The intent must carry extras. Push data, when present, takes priority over the Inbox
        // path.
        String jMessage = getIntent().getExtras().getString(JPushInterface.EXTRA_EXTRA);
        if (CheckUtils.isNotEmpty(jMessage)) {
            try {
                JSONObject jsonObject = new JSONObject(jMessage);
                // getString throws JSONException for a missing key. If iOtherMID is missing,
                // nothing loads and no title is set. If only iOtherName is missing, the load has
                // already started but the title stays unset.
                otherMid = jsonObject.getString("iOtherMID");
                if (CheckUtils.isNotEmpty(otherMid)) {
                    mPresenter.loadChats(otherMid, "1", "20");
                }
                setTitle(jsonObject.getString("iOtherName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without push data, the intent must carry an Inbox under "inbox".
            inbox = (Inbox) getValueFromIntent("inbox");
            otherMid = inbox.iOtherMID;
            if (CheckUtils.isNotNull(otherMid)) {
                mPresenter.loadChats(otherMid, "1", "20");
            }
            if (CheckUtils.isNotEmpty(inbox.sShopName)) {
                setTitle(inbox.sShopName);
            } else {
                // With no shop name, the title is sFirstName followed directly by sLastName, with
                // no separator.
                setTitle(inbox.sFirstName + inbox.sLastName);
            }
        }
    }

    private void bindListeners() {
        listView.setOnLoadMoreListener(new DropdownLoadListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Older pages are fetched only when at least 10 messages are shown and no empty
                // page has come back. For example, a first page of 7 messages never triggers
                // paging.
                if (CheckUtils.isNotNull(chatList) && chatList.size() > 9 && !noMoreData) {
                    page ++;
                    if (CheckUtils.isNotEmpty(otherMid)) {
                        mPresenter.loadMoreChats(otherMid, String.valueOf(page), "20");
                    }
                }
            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the send action is handled. Empty input shows a toast and returns true to
                // consume the action; every other path returns false.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    inputText = inputEdit.getText().toString();
                    if (CheckUtils.isEmpty(inputText)) {
                        showShortToast(R.string.str_no_response);
                        return true;
                    }
                    if (CheckUtils.isNotEmpty(otherMid)) {
                        // The local copy appears at once with isSending set. This needs chatList
                        // and adapter, which only a successful first load creates.
                        Chat addMe = new Chat();
                        addMe.sProfilePicture = UserPrefs.getInstance().getString("image");
                        addMe.type = "send";
                        addMe.isSending = true;
                        addMe.sMessage = inputText;
                        addMe.dtCreate = DateUtils.formatDate(new Date());
                        chatList.add(addMe);
                        adapter.notifyDataSetChanged();
                        inputEdit.setText("");
                        listView.smoothScrollToPositionFromTop(listView.getBottom(), 0, 300);

                        // The text sent is the one read into inputText before the field was
                        // cleared.
                        mPresenter.sendMessage(otherMid, inputText);
                    }
                }

                return false;
            }
        });
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showLoadingMore() {
        listView.showFooter();
    }

    @Override
    public void hideLoadingMore() {
        listView.finishLoading();
    }

    @Override
    public void showChats(List<Chat> result) {
        renderChats(result);
        listView.setSelection(listView.getBottom());
    }

    @Override
    public void showNetError() {
        showNetErrorView();
    }

    @Override
    public void showMoreChats(List<Chat> result) {

        // An empty page marks the end of the history. noMoreData stops further pulls, and the
        // list's completeLoad is called.
        if (result.size() == 0) {
            noMoreData = true;
            listView.completeLoad(true, true);
        } else {
            // Each older page is sorted with the same comparator as the first page and inserted at
            // index 0, so it sits above the messages already shown.
            Collections.sort(result, new ChatDateComparator());
            chatList.addAll(0, result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadError() {
        // The failed page is asked for again on the next pull.
        page--;
        showShortToast(R.string.str_load_error);
    }

    @Override
    public void showSendResult(String result) {
        if ("success".equals(result)) {
            // The last item in chatList is taken to be the message just sent, and its sending mark
            // is cleared.
            chatList.get(chatList.size() - 1).isSending = false;
            adapter.notifyDataSetChanged();
        } else {
            showShortToast(R.string.str_response_error);
        }
    }

    @Override
    public void showResponseError() {
        showShortToast(R.string.str_response_error);
    }

    /**
     * Replaces the list rather than merging into it. Each first load, including a retry from the
     * error view, builds a new adapter over the server's list.
     */
    private void renderChats(List<Chat> result) {
        listView.setVisibility(View.VISIBLE);
        inputEdit.setVisibility(View.VISIBLE);

        // Hide the error view if it was inflated earlier.
        if (CheckUtils.isNotNull(netErrorView)) {
            netErrorView.setVisibility(View.GONE);
        }
        // The list is kept and sorted in place, so later additions change the same list the
        // adapter shows.
        chatList = result;
        Collections.sort(chatList, new ChatDateComparator());

        adapter = new ChatAdapter(ChatActivity.this, chatList);
        listView.setAdapter(adapter);
    }

    /**
     * Used only when a first load fails. It hides the list and input so that only the error view
     * remains.
     */
    private void showNetErrorView() {
        listView.setVisibility(View.GONE);
        inputEdit.setVisibility(View.GONE);
        // The stub is inflated only on the first failure. Later failures reuse the same view and
        // its retry listener.
        if (CheckUtils.isNull(netErrorView)) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_neterror);
            netErrorView = viewStub.inflate();
            netErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload the data again.
                    if (CheckUtils.isNotEmpty(otherMid)) {
                        mPresenter.loadChats(otherMid, "1", "20");
                    }
                }
            });
        }
    }
}
