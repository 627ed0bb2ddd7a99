package co.calribex.webapp.module.chat.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Chat;
import co.calribex.webapp.module.chat.contract.ChatContract;
import co.calribex.webapp.module.chat.model.ChatModel;
import co.calribex.webapp.module.chat.model.ChatModelImpl;

import java.util.List;

/**
 * The field presenter holds the attached view. Every view call is skipped while it is null.
 */
public class ChatPresenter extends PresenterHolder<ChatContract.ChatView> implements ChatCallback {

    /**
     * This is created at field initialisation, so this presenter is the callback before any method
     * runs.
     */
    private ChatModel model = new ChatModelImpl(this);

    public void loadChats(String iOtherMID , String page , String maxRow){

        // With no view attached, no request is made at all.
        if(presenter != null){

            presenter.showLoading();

            model.loadChats(iOtherMID , page , maxRow);
        }
    }

    public void loadMoreChats(String iOtherMID , String page , String maxRow){

        if(presenter != null){
            presenter.showLoadingMore();

            model.loadMoreChats(iOtherMID , page , maxRow);
        }
    }

    /**
     * Unlike the loads, a send goes out even with no view attached. Its result is then dropped.
     */
    public void sendMessage(String goalId , String content){
        model.sendMessage(goalId, content);
    }

    @Override
    public void onChatsLoaded(List<Chat> result) {
        if(presenter != null){
            // The dialog opened in loadChats is closed on both the success and the error path.
            presenter.hideLoading();

            presenter.showChats(result);
        }
    }

    @Override
    public void onLoadError() {
        if(presenter != null){
            presenter.hideLoading();

            presenter.showNetError();
        }
    }

    @Override
    public void onMoreChatsLoaded(List<Chat> result) {
        if(presenter != null){
            presenter.hideLoadingMore();
            presenter.showMoreChats(result);
        }
    }

    @Override
    public void onLoadMoreError() {
        if(presenter != null){
            // The footer is closed on both outcomes of loadMoreChats.
            presenter.hideLoadingMore();

            presenter.showLoadError();
        }
    }

    @Override
    public void onSendResult(String result) {
        if(presenter != null){
            presenter.showSendResult(result);
        }
    }

    @Override
    public void onSendError() {
        if(presenter != null){
            presenter.showResponseError();
        }
    }
}
