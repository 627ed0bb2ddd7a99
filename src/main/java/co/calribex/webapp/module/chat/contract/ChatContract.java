/*
 * Declares what a chat screen must do for a presenter: show and hide loading indicators, show the
 * first or older pages of messages, report send results and show errors.
 */
package co.calribex.webapp.module.chat.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Chat;

import java.util.List;

public class ChatContract {

    public interface ChatView extends BaseView {
        void showLoadingMore();
        void showSendResult(String result);
        void showChats(List<Chat> result);
        void hideLoadingMore();
        void showMoreChats(List<Chat> result);
        void showNetError();
        void showLoadError();
        void showResponseError();
    }
}
