/*
 * Robolectric tests cover the inbox list and the chat screen, and also the ordering rule of
 * ChatDateComparator. post() calls the stub server's form API directly to build data.
 * serverWith21Talks has 21 new members each write to member 1; serverWith25Letters has the
 * logged-in member write m1 to m25 to another member. scroll() simulates the end of a scroll by
 * calling the list's own listener methods, which is what triggers page loads. rows() reads Chat
 * items from behind the list's header wrapper.
 */
package co.calribex.webapp.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * kv holds alternating keys and values, so post("a", "k", "v") sends k=v; an odd count throws
     * ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    private static JsonObject post(String api, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.server_url)
                + "/cl_api/" + api).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body must be a JSON object; any other reply makes getAsJsonObject() throw.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static List<Chat> rows(ListView list) {
        // The list's adapter is a HeaderViewListAdapter; its wrapped adapter gives counts and
        // positions without the header and footer rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Chat> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add((Chat) adapter.getItem(i));
        }
        return out;
    }

    /** A freshly seeded server where 21 new members each wrote to the seed member, who is logged in. */
    private static StubServer serverWith21Talks() throws Exception {
        StubServer server = AppRunner.server();
        for (int i = 0; i < 21; i++) {
            // Each new member gets a distinct userid "fan-i"; the "parameter" object of the reply
            // carries its iMID and sToken for sending.
            JsonObject m = post("api_create_other_system_user", "type", "2", "userid", "fan-" + i).getAsJsonObject("parameter");
            post("api_send_letter", "iMID", m.get("iMID").getAsString(), "sToken", m.get("sToken").getAsString(),
                    "iGoalID", "1", "sMessage", "hello " + i);
        }
        // Logging in only after the letters are sent leaves the seed member as the current user.
        AppRunner.login();
        return server;
    }

    /** A freshly seeded server where the logged-in seed member wrote m1 to m25 to member {@code goal}. */
    private static User serverWith25Letters(String goal) throws Exception {
        AppRunner.server();
        User me = AppRunner.login();
        // Letters go out in order m1 to m25, oldest first.
        for (int i = 1; i <= 25; i++) {
            post("api_send_letter", "iMID", me.iMID, "sToken", me.sToken, "iGoalID", goal, "sMessage", "m" + i);
        }
        return me;
    }

    /** The list comes to rest showing rows {@code first} on, as after a scroll. */
    private static void scroll(ListView list, int first, int visible) {
        ((AbsListView.OnScrollListener) list).onScroll(list, first, visible, 21);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void inboxLoadsMoreAndOpensChat() throws Exception {
        serverWith21Talks();
        InBoxActivity inbox = Robolectric.buildActivity(InBoxActivity.class).setup().get();
        AppRunner.settle(1500);
        ListView list = (ListView) inbox.findViewById(R.id.lv_message);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds 20 of the conversations.
        assertEquals(20, rows.getCount());

        scroll(list, 12, 9);
        AppRunner.settle(1500);
        // Scrolling to the end loads the next page and brings the count to 23.
        assertEquals(23, rows.getCount());
        assertEquals("游泳课下周开新班。", ((Inbox) rows.getItem(21)).sMessage);

        // Opening row 21 must start a ChatActivity whose last message matches that row's message.
        list.performItemClick(null, 21, 0);
        Activity chat = AppRunner.next();
        assertTrue(chat instanceof ChatActivity);
        AppRunner.settle(1500);
        List<Chat> messages = rows((ListView) chat.findViewById(R.id.lv_chat));
        assertEquals("游泳课下周开新班。", messages.get(messages.size() - 1).sMessage);
    }

    @Test
    public void inboxTimeAndFailedPageLoadsAgain() throws Exception {
        StubServer server = serverWith21Talks();
        InBoxActivity inbox = Robolectric.buildActivity(InBoxActivity.class).setup().get();
        AppRunner.settle(1500);
        ListView list = (ListView) inbox.findViewById(R.id.lv_message);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ((Inbox) rows.getItem(0)).dtCreate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 10:05:00";
        assertEquals("10:05", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_time)).getText().toString());

        // With the server stopped, the next page fails and the load error toast shows.
        server.stop();
        scroll(list, 12, 9);
        AppRunner.settle(1500);
        assertEquals(inbox.getString(R.string.str_load_error), ShadowToast.getTextOfLatestToast());
        // With a new server, the same scroll asks for the failed page again and the count reaches
        // 23.
        serverWith21Talks();
        scroll(list, 12, 9);
        AppRunner.settle(1500);
        assertEquals(23, rows.getCount());
    }

    @Test
    public void chatSortsPagesOlderOnPullAndSends() throws Exception {
        User me = serverWith25Letters("2");
        Inbox inbox = new Inbox();
        inbox.iOtherMID = "2";
        inbox.sShopName = "小画家美术工作室";
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("inbox", inbox);
        // The chat is opened with an Inbox extra naming member 2, the one who received the 25
        // letters.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppRunner.settle(1500);
        assertTrue(AppRunner.texts(chat.getWindow().getDecorView()).contains("小画家美术工作室"));
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        // The first page is the newest 20 letters, shown oldest first: m6 at the top, m25 at the
        // bottom.
        List<Chat> page = rows(list);
        assertEquals(20, page.size());
        assertEquals("m6", page.get(0).sMessage);
        assertEquals("m25", page.get(19).sMessage);

        // Scrolling to the top loads older messages: m1 to m5 plus two earlier messages, making
        // 27, with m1 at index 2.
        scroll(list, 0, 5);
        AppRunner.settle(1500);
        page = rows(list);
        assertEquals(27, page.size());
        assertEquals("请问周六还有位置吗？", page.get(0).sMessage);
        assertEquals("m1", page.get(2).sMessage);
        for (int i = 1; i < page.size(); i++) {
            // Comparing the strings orders them by time because the format runs from year down to
            // seconds.
            assertTrue(page.get(i - 1).dtCreate.compareTo(page.get(i).dtCreate) <= 0);
        }

        EditText input = (EditText) chat.findViewById(R.id.et_rpcontent);
        // Sending empty text only shows the no_response toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(chat.getString(R.string.str_no_response), ShadowToast.getTextOfLatestToast());
        input.setText("周日呢？");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A send clears the input and appends row 27 marked isSending; after the reply settles,
        // the row holds the text and the flag is false.
        assertEquals("", input.getText().toString());
        assertTrue(rows(list).get(27).isSending);
        AppRunner.settle(1500);
        assertEquals("周日呢？", rows(list).get(27).sMessage);
        assertFalse(rows(list).get(27).isSending);
        // Reading one row of the conversation back from the server confirms the message was
        // stored.
        JsonObject detail = post("api_load_talk_detail", "iMID", me.iMID, "sToken", me.sToken, "iOtherMID", "2",
                "page", "1", "rows", "1");
        assertTrue(detail.toString().contains("周日呢？"));
    }

    @Test
    public void pushNotificationOpensChat() throws Exception {
        AppRunner.server();
        AppRunner.login();
        // Opening a notification whose JSON extras name member 3 starts a ChatActivity with that
        // member.
        JPushInterface.openNotification(RuntimeEnvironment.getApplication(), "{\"iOtherMID\":\"3\",\"iOtherName\":\"浪花游泳馆\"}");
        AppRunner.settle(100);
        Activity chat = AppRunner.next();
        assertTrue(chat instanceof ChatActivity);
        AppRunner.settle(1500);
        assertTrue(AppRunner.texts(chat.getWindow().getDecorView()).contains("浪花游泳馆"));
        assertEquals("游泳课下周开新班。", rows((ListView) chat.findViewById(R.id.lv_chat)).get(0).sMessage);
    }

    /** An opened push whose replies can't be read: the error view, the page and the send report it. */
    @Test
    public void pushChatRecoversFromUnreadableReplies() throws Exception {
        AppRunner.server();
        AppRunner.login();
        AppRunner.unreadableReplies();
        JPushInterface.openNotification(RuntimeEnvironment.getApplication(), "{\"iOtherMID\":\"3\",\"iOtherName\":\"浪花游泳馆\"}");
        AppRunner.settle(100);
        Activity chat = AppRunner.next();
        AppRunner.settle(1500);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        // The error view is the second child of the list's parent.
        View error = ((ViewGroup) list.getParent()).getChildAt(1);
        assertTrue(error.isShown());
        // A readable server with letters to member 3 must be running before the retry tap.
        serverWith25Letters("3");
        error.performClick();
        AppRunner.settle(1500);
        assertEquals(20, rows(list).size());

        AppRunner.unreadableReplies();
        scroll(list, 0, 5);
        AppRunner.settle(1500);
        // An unreadable older page shows the load error toast, and an unreadable send shows the
        // response error toast.
        assertEquals(chat.getString(R.string.str_load_error), ShadowToast.getTextOfLatestToast());
        EditText input = (EditText) chat.findViewById(R.id.et_rpcontent);
        input.setText("周日呢？");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRunner.settle(1500);
        // showedToast checks every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.str_response_error)));
        serverWith25Letters("3");
        // With a readable server, the failed older page is requested again and the list grows to
        // 27.
        scroll(list, 0, 5);
        AppRunner.settle(1500);
        assertEquals(27, rows(list).size());
    }

    /** Oldest first; missing or unparsable times go before all others, in their given order. */
    @Test
    public void chatDateComparatorOrdersByTime() {
        // The five times cover valid values, null and unparsable text; the two valid times on the
        // same day are one second apart.
        String[] times = {"2024-03-01 09:00:00", null, "2023-12-31 23:59:59", "yesterday", "2024-03-01 08:59:59"};
        List<Chat> chats = new ArrayList<>();
        for (String t : times) {
            Chat c = new Chat();
            c.dtCreate = t;
            chats.add(c);
        }
        // Collections.sort is stable, so the comparator must treat null and unparsable times as
        // equal to each other for their given order to hold.
        Collections.sort(chats, new ChatDateComparator());
        List<String> sorted = new ArrayList<>();
        for (Chat c : chats) {
            sorted.add(c.dtCreate);
        }
        assertEquals(Arrays.asList(null, "yesterday", "2023-12-31 23:59:59", "2024-03-01 08:59:59", "2024-03-01 09:00:00"), sorted);
    }
}
