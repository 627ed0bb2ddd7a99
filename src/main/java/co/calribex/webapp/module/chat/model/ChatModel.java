/*
 * Fetches pages of a chat with another member and sends that member a message.
 */
package co.calribex.webapp.module.chat.model;

public interface ChatModel {
    void sendMessage(String goalId, String content);
    void loadChats(String iOtherMID , String page, String maxRow);
    void loadMoreChats(String iOtherMID , String page, String maxRow);
}
