package co.calribex.webapp.message;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.ChatDateComparator;
import co.calribex.webapp.entity.Chat;
import co.calribex.webapp.entity.Inbox;
import co.calribex.webapp.entity.User;
import co.calribex.webapp.module.chat.view.ChatActivity;
import co.calribex.webapp.module.inbox.view.InBoxActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static JsonObject post(String api, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.server_url)
                + "/cl_api/" + api).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static List<Chat> rows(ListView list) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Chat> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add((Chat) adapter.getItem(i));
        }
        return out;
    }

    @Test
    public void inboxLoadsMoreAndOpensChat() throws Exception {
        AppRunner.server();
        for (int i = 0; i < 21; i++) {
            JsonObject m = post("api_create_other_system_user", "type", "2", "userid", "fan-" + i).getAsJsonObject("parameter");
            post("api_send_letter", "iMID", m.get("iMID").getAsString(), "sToken", m.get("sToken").getAsString(),
                    "iGoalID", "1", "sMessage", "hello " + i);
        }
        AppRunner.login();
        InBoxActivity inbox = Robolectric.buildActivity(InBoxActivity.class).setup().get();
        AppRunner.settle(1500);
        ListView list = (ListView) inbox.findViewById(R.id.lv_message);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(20, rows.getCount());

        ((AbsListView.OnScrollListener) list).onScroll(list, 12, 9, 21);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.settle(1500);
        assertEquals(23, rows.getCount());
        assertEquals("游泳课下周开新班。", ((Inbox) rows.getItem(21)).sMessage);

        list.performItemClick(null, 21, 0);
        Activity chat = AppRunner.next();
        assertTrue(chat instanceof ChatActivity);
        AppRunner.settle(1500);
        List<Chat> messages = rows((ListView) chat.findViewById(R.id.lv_chat));
        assertEquals("游泳课下周开新班。", messages.get(messages.size() - 1).sMessage);
    }

    @Test
    public void chatSortsPagesOlderOnPullAndSends() throws Exception {
        AppRunner.server();
        User me = AppRunner.login();
        for (int i = 1; i <= 25; i++) {
            post("api_send_letter", "iMID", me.iMID, "sToken", me.sToken, "iGoalID", "2", "sMessage", "m" + i);
        }
        Inbox inbox = new Inbox();
        inbox.iOtherMID = "2";
        inbox.sShopName = "小画家美术工作室";
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("inbox", inbox);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppRunner.settle(1500);
        assertTrue(AppRunner.texts(chat.getWindow().getDecorView()).contains("小画家美术工作室"));
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        List<Chat> page = rows(list);
        assertEquals(20, page.size());
        assertEquals("m6", page.get(0).sMessage);
        assertEquals("m25", page.get(19).sMessage);

        ((AbsListView.OnScrollListener) list).onScroll(list, 0, 5, 21);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.settle(1500);
        page = rows(list);
        assertEquals(27, page.size());
        assertEquals("请问周六还有位置吗？", page.get(0).sMessage);
        assertEquals("m1", page.get(2).sMessage);
        for (int i = 1; i < page.size(); i++) {
            assertTrue(page.get(i - 1).dtCreate.compareTo(page.get(i).dtCreate) <= 0);
        }

        EditText input = (EditText) chat.findViewById(R.id.et_rpcontent);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(chat.getString(R.string.str_no_response), ShadowToast.getTextOfLatestToast());
        input.setText("周日呢？");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", input.getText().toString());
        assertTrue(rows(list).get(27).isSending);
        AppRunner.settle(1500);
        assertEquals("周日呢？", rows(list).get(27).sMessage);
        assertFalse(rows(list).get(27).isSending);
        JsonObject detail = post("api_load_talk_detail", "iMID", me.iMID, "sToken", me.sToken, "iOtherMID", "2",
                "page", "1", "rows", "1");
        assertTrue(detail.toString().contains("周日呢？"));
    }

    @Test
    public void pushNotificationOpensChat() throws Exception {
        AppRunner.server();
        AppRunner.login();
        JPushInterface.openNotification(RuntimeEnvironment.getApplication(), "{\"iOtherMID\":\"3\",\"iOtherName\":\"浪花游泳馆\"}");
        AppRunner.settle(100);
        Activity chat = AppRunner.next();
        assertTrue(chat instanceof ChatActivity);
        AppRunner.settle(1500);
        assertTrue(AppRunner.texts(chat.getWindow().getDecorView()).contains("浪花游泳馆"));
        assertEquals("游泳课下周开新班。", rows((ListView) chat.findViewById(R.id.lv_chat)).get(0).sMessage);
    }

    /** Oldest first; missing or unparsable times go before all others, in their given order. */
    @Test
    public void chatDateComparatorOrdersByTime() {
        String[] times = {"2024-03-01 09:00:00", null, "2023-12-31 23:59:59", "yesterday", "2024-03-01 08:59:59"};
        List<Chat> chats = new ArrayList<>();
        for (String t : times) {
            Chat c = new Chat();
            c.dtCreate = t;
            chats.add(c);
        }
        Collections.sort(chats, new ChatDateComparator());
        List<String> sorted = new ArrayList<>();
        for (Chat c : chats) {
            sorted.add(c.dtCreate);
        }
        assertEquals(Arrays.asList(null, "yesterday", "2023-12-31 23:59:59", "2024-03-01 08:59:59", "2024-03-01 09:00:00"), sorted);
    }
}
