/*
 * Connects the attached ChatView to ChatModelImpl. A load request first turns on a loading
 * indicator and then starts the model call. The model's replies come back through the ChatCallback
 * methods, which turn off that same indicator before passing on the data or the error.
 */
package co.calribex.webapp.module.chat.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Chat;
import co.calribex.webapp.module.chat.contract.ChatContract;
import co.calribex.webapp.module.chat.model.ChatModel;
import co.calribex.webapp.module.chat.model.ChatModelImpl;

import java.util.List;

/**
 * The field view holds the attached view. Every view call is skipped while it is null.
 */
public class ChatPresenter extends PresenterHolder<ChatContract.ChatView> implements ChatCallback {

    /**
     * Passing this makes the presenter the model's callback, so every model reply comes back to
     * the overrides below.
     */
    private ChatModel model = new ChatModelImpl(this);

    /**
     * With no view attached, no indicator is shown and no request is sent.
     */
    public void loadChats(String iOtherMID , String page , String maxRow){

        if(view != null){

            view.showLoading();

            model.loadChats(iOtherMID , page , maxRow);
        }
    }

    public void loadMoreChats(String iOtherMID , String page , String maxRow){

        if(view != null){
            view.showLoadingMore();

            model.loadMoreChats(iOtherMID , page , maxRow);
        }
    }

    /**
     * Unlike the loads, the send request goes out even with no view attached. Its result is then
     * dropped in onSendResult.
     */
    public void sendMessage(String goalId , String content){
        model.sendMessage(goalId, content);
    }

    @Override
    public void onChatsLoaded(List<Chat> result) {
        if(view != null){
            view.hideLoading();

            view.showChats(result);
        }
    }

    /**
     * A failed first load shows the full network error view. A failed older-page load in
     * onLoadMoreError only leads to a toast.
     */
    @Override
    public void onLoadError() {
        if(view != null){
            view.hideLoading();

            view.showNetError();
        }
    }

    @Override
    public void onMoreChatsLoaded(List<Chat> result) {
        if(view != null){
            view.hideLoadingMore();
            view.showMoreChats(result);
        }
    }

    @Override
    public void onLoadMoreError() {
        if(view != null){
            view.hideLoadingMore();

            view.showLoadError();
        }
    }

    /**
     * Send callbacks touch no loading indicator, because sendMessage never shows one.
     */
    @Override
    public void onSendResult(String result) {
        if(view != null){
            view.showSendResult(result);
        }
    }

    @Override
    public void onSendError() {
        if(view != null){
            view.showResponseError();
        }
    }
}
