/*
 * Results a chat model reports back: first page loaded, older page loaded and message sent, each
 * with a matching error.
 */
package co.calribex.webapp.module.chat.presenter;

import co.calribex.webapp.entity.Chat;

import java.util.List;

public interface ChatCallback {
    void onChatsLoaded(List<Chat> result);
    void onSendResult(String result);
    void onLoadError();
    void onMoreChatsLoaded(List<Chat> result);
    void onLoadMoreError();
    void onSendError();
}
