/*
 * Exercises the message list reached from the Home tab's message button; openFromHome is shared by
 * all three tests. The first test compares the list with the messages the backend stores for _uid
 * 1 after login(). It checks their order, one row's content, a pull-to-refresh that keeps the
 * count, and the end-of-list toast. The second checks that a new user's list stays empty even
 * after a refresh replaces the adapter's data. The third seeds 12 messages to force a second page.
 * It checks that a page that failed while the server was down is asked for again on the next
 * scroll to the end.
 */
package com.synoto.chefu.view.mine;

import static com.synoto.chefu.view.home.HomeTest.page;
import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MessageInfo;
import com.synoto.chefu.view.MainActivity;


import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home message button and MsgActivity's paged list of the user's messages. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest extends AppTest {

    /** MsgActivity as the Home tab's message button starts it. */
    private static MsgActivity openFromHome() {
        MainActivity main = startMain();
        // Page 0 of MainActivity is the Home tab holding the message button.
        page(main, 0).findViewById(R.id.btn_msg).performClick();
        return follow(main, MsgActivity.class);
    }

    @Test
    public void homeMessageButtonListsTheUsersMessagesNewestFirstWithRefreshAndPaging() throws Exception {
        login();
        MsgActivity activity = openFromHome();
        final ListView list = (ListView) activity.findViewById(R.id.lv_store);
        final int stored;
        // The count is read while holding backend.db's monitor, the same lock the seeding in the
        // third test takes.
        synchronized (backend.db) {
            stored = backend.db.where("msgs", "_uid", 1).size();
        }
        until(() -> list.getCount() == stored);
        // Newest first, so the seed's oldest two messages end the list.
        assertEquals("欢迎加入车夫", ((MessageInfo) list.getAdapter().getItem(stored - 1)).getTitle());
        // getView with a null convertView builds row stored - 2 straight from the adapter, so the
        // check works even when that row is off-screen.
        TextView content = (TextView) list.getAdapter().getView(stored - 2, null, list).findViewById(R.id.tv_content);
        assertEquals("您的爱车距上次保养已满5000公里, 建议近期到店保养。", content.getText().toString());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.srl_container);
        pullToRefresh(refresh);
        until(() -> !refresh.isRefreshing());
        // A refresh reloads the list without appending, so the count stays at stored.
        assertEquals(stored, list.getCount());

        // Resetting first means the toast checked below can only come from the scroll.
        ShadowToast.reset();
        scrollToEnd(list);
        until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(stored, list.getCount());
    }

    @Test
    public void aNewUserHasNoMessageRows() throws Exception {
        newUser();
        MsgActivity activity = openFromHome();
        ListView list = (ListView) activity.findViewById(R.id.lv_store);
        final MsgAdapter adapter = (MsgAdapter) list.getAdapter();
        // The adapter's data reference is kept before the refresh. until then waits for a
        // different object, which is the refresh's result replacing it.
        final Object shown = adapter.getDatas();
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.srl_container));
        until(() -> adapter.getDatas() != shown);
        settle(100);
        // Both the adapter's count and the ListView's child views are zero, so no row of any kind
        // is drawn.
        assertEquals(0, list.getCount());
        assertEquals(0, list.getChildCount());
    }

    /** A page that failed to load (the server was down) is asked for at the next bottom hit. */
    @Test
    public void aFailedPageLoadsAtTheNextBottomHit() throws Exception {
        String phone = newUser();
        synchronized (backend.db) {
            long uid = backend.db.find("users", "mobilephone", phone).get("id").getAsLong();
            // The twelve messages get MsgTime days 01 to 12 of one month, from the %02d format.
            // With newest first, the first page of 10 runs from 消息12 down to 消息3, and 消息1 ends up
            // at index 11.
            for (int i = 1; i <= 12; i++) {
                JsonObject msg = new JsonObject();
                msg.addProperty("ID", backend.db.nextId());
                msg.addProperty("Title", "消息" + i);
                msg.addProperty("Msg", "内容" + i);
                msg.addProperty("MsgType", 1);
                msg.addProperty("MsgTime", String.format("2024-06-%02d 09:00:00", i));
                msg.addProperty("_uid", uid);
                backend.db.table("msgs").add(msg);
            }
        }
        MsgActivity activity = openFromHome();
        ListView list = (ListView) activity.findViewById(R.id.lv_store);
        until(() -> list.getCount() == 10);
        // The bottom hit made while the server is down fails. The following scrollToEnd must
        // request the same page again, bringing the count to 12.
        scrollToEndWhileDown(list);
        scrollToEnd(list);
        until(() -> list.getCount() == 12);
        assertEquals("消息1", ((MessageInfo) list.getAdapter().getItem(11)).getTitle());
    }
}
