/*
 * Sends chat requests through BaseModel.request and reports each outcome to a ChatCallback.
 * loadChats and loadMoreChats post the same endpoint with the same parameters. They differ only in
 * which success and error callbacks they use, so the receiver can tell a first load from an older
 * page. sendMessage posts the target id and the text, then passes only the response's status
 * string back. A network error and any exception thrown in the try block of a response handler
 * both end in the matching error callback.
 */
package co.calribex.webapp.module.chat.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.ChatJson;
import co.calribex.webapp.entity.json.MessageJson;
import co.calribex.webapp.module.chat.presenter.ChatCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ChatModelImpl extends BaseModel implements ChatModel {

    /**
     * Receives every result. It is set only in the constructor.
     */
    private ChatCallback callback ;

    public ChatModelImpl(ChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadChats(String iOtherMID, String page, String maxRow) {

        Map<String , String> params = new HashMap<>();

        params.put("iOtherMID" , iOtherMID);
        params.put("iPage" , page);
        params.put("iMaxRow" , maxRow);

        // Every chat request passes true here, so the member's credentials go with each call.
        request("api_load_talk_detail", true, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onLoadError();
            }

            @Override
            public void onResponse(String response, int id) {

                // A response that fails to parse is logged and reported as a load error.
                try {
                    ChatJson chatJson = GsonUtils.fromJson(response , ChatJson.class) ;

                    // This call is inside the try, so an exception thrown while the presenter or
                    // view handles the list is also caught. Then onLoadError runs after
                    // onChatsLoaded has already started.
                    callback.onChatsLoaded(chatJson.parameter);

                }catch (Exception e){
                    AppLogger.logError("load chat is error");
                    callback.onLoadError();
                }
            }
        });
    }

    @Override
    public void loadMoreChats(String iOtherMID, String page, String maxRow) {
        Map<String , String> params = new HashMap<>();

        params.put("iOtherMID" , iOtherMID);
        params.put("iPage" , page);
        params.put("iMaxRow" , maxRow);

        request("api_load_talk_detail", true, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The load-more error path is used so the presenter hides only the list footer,
                // not the loading dialog.
                callback.onLoadMoreError();
            }

            @Override
            public void onResponse(String response, int id) {
                // Same handling as loadChats: a parse failure is logged and reported as an error.
                try {
                    ChatJson chatJson = GsonUtils.fromJson(response , ChatJson.class) ;

                    callback.onMoreChatsLoaded(chatJson.parameter);

                }catch (Exception e){
                    AppLogger.logError("load more chat is error");
                    callback.onLoadMoreError();
                }
            }
        });
    }

    @Override
    public void sendMessage(String goalId, String content) {

        Map<String , String> params = new HashMap<>();

        // The activity passes the other member's id (otherMid) in as goalId.
        params.put("iGoalID" , goalId);
        params.put("sMessage" , content);

        request("api_send_letter", true, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onSendError();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    MessageJson messageJson = GsonUtils.fromJson(response , MessageJson.class) ;

                    // Only the status is forwarded. The view treats exactly "success" as delivered
                    // and anything else, including null, as a failure.
                    callback.onSendResult(messageJson.status);

                }catch (Exception e){
                    AppLogger.logError("send message is error");
                    callback.onSendError();
                }
            }
        });
    }
}
