/*
 * Tests StoreInfoActivity and the screens it leads to against the backend, whose db tables the
 * tests read and sometimes edit directly. page gives the fragment the activity chose, which
 * depends on the store's tagids. Tests that add reviews or projects to the db remove them in
 * finally, so the shared data stays as seeded for the other tests. Review paging is driven by
 * scrolling the list to its end and firing its scroll listener, and the 没有更多数据 toast marks the
 * last page.
 */
package com.synoto.chefu.view.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store page (StoreInfoActivity) and what it routes to, its reviews, and the legacy page. */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoTest extends StoreScreens {

    /** Whether the seed user keeps store id among the favourites. */
    private boolean collected(long id) {
        // Finds the seed user's id by its phone number, then scans the favorites rows whose refid
        // is this store.
        long uid = backend.db.find("users", "mobilephone", "13800000000").get("id").getAsLong();
        for (JsonObject f : backend.db.where("favorites", "refid", id)) {
            // Only type 1 rows of that user count; other users' rows, or other kinds with the same
            // refid, are skipped.
            if (f.get("_uid").getAsLong() == uid && f.get("type").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storePageShowsTheStoreAndTheFavouriteButtonTogglesIt() throws Exception {
        login();
        giveFix(true);
        StoreInfoActivity activity = openStore(1);
        assertTrue(page(activity) instanceof StoreInfoFragment);
        assertEquals("车夫汽车服务中心(文三路店)", text(activity, R.id.tv_title));
        assertEquals("4.8  总订单: 1286", text(activity, R.id.tv_point));
        // The distance depends on the location, so only its form is checked: digits, a space, then
        // m or km.
        assertTrue(text(activity, R.id.tv_location).matches("\\d+ (k)?m"));
        assertEquals("营业时间: 08:30-19:00", text(activity, R.id.tv_opentime));
        assertEquals("商家电话 0571-80071013", text(activity, R.id.tv_phone));
        assertEquals("浙江省杭州市西湖区文三路259号", text(activity, R.id.tv_addr));
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.ll_types)).getChildCount());
        // The reviews arrive after the page, so the three preview rows are polled.
        until(() -> ((LinearLayout) activity.findViewById(R.id.ll_store_comm)).getChildCount() == 3);

        // The starting state is read rather than assumed because other tests share the seed user;
        // two clicks must flip it and then flip it back.
        boolean before = collected(1);
        activity.findViewById(R.id.btn_favorite).performClick();
        until(() -> collected(1) != before);
        activity.findViewById(R.id.btn_favorite).performClick();
        until(() -> collected(1) == before);
    }

    /** A project other than ids 1 to 5 whose name has one character gets its row too. */
    @Test
    public void aProjectWithAOneCharacterNameGetsItsRow() {
        login();
        JsonObject project = new JsonObject();
        project.addProperty("id", 9);
        project.addProperty("name", "贴");
        // The project goes into the live stores row, so removing it in finally keeps other tests
        // at five rows.
        JsonArray projects = backend.db.find("stores", "id", 1).getAsJsonArray("projects");
        projects.add(project);
        try {
            LinearLayout types = (LinearLayout) openStore(1).findViewById(R.id.ll_types);
            assertEquals(6, types.getChildCount());
            // The row's button puts 做 before the name: 贴 gives 做贴.
            assertEquals("做贴", text(types.getChildAt(5), R.id.btn_action));
        } finally {
            projects.remove(project);
        }
    }

    /** A recreated screen shows its page again before the store is in: a tap there does nothing. */
    @Test
    public void tapsOnARecreatedStorePageBeforeTheStoreIsInDoNothing() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class);
        intent.putExtra("store_id", 1L);
        ActivityController<StoreInfoActivity> screen = Robolectric.buildActivity(StoreInfoActivity.class, intent).setup();
        try {
            // Waits for the first load so that there is state to save, then stops the backend so
            // the recreated screen cannot fetch the store.
            until(() -> ((LinearLayout) screen.get().findViewById(R.id.ll_types)).getChildCount() > 0);
            BackendServer.stop();
            screen.recreate();
            View shown = page(screen.get()).getView();
            // The recreated fragment may lay out after recreate returns, so its button is polled.
            until(() -> shown.findViewById(R.id.btn_morecomm) != null);
            for (int id : new int[]{R.id.btn_morecomm, R.id.btn_waiter, R.id.btn_favorite, R.id.tv_location,
                    R.id.btn_certificate, R.id.tv_phone}) {
                shown.findViewById(id).performClick();
            }
            // None of the six taps may start an activity while the store is missing.
            assertNull(shadowOf(screen.get()).getNextStartedActivity());
        } finally {
            // Torn down even when an assertion fails.
            screen.pause().stop().destroy();
        }
    }

    /** Payment-app and intent: links in the store's web page open the app they name. */
    @Test
    public void appLinksInTheStoresWebPageOpenTheirApp() {
        login();
        StoreInfoActivity activity = openStore(1);
        WebView web = (WebView) activity.findViewById(R.id.wv_content);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String pay = "alipays://platformapi/startApp?appId=20000067";
        // true means the web view does not load the link itself; the activity starts an intent
        // carrying the same URI instead.
        assertTrue(client.shouldOverrideUrlLoading(web, pay));
        assertEquals(pay, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", app.getDataString());
        assertEquals("com.example.scan", app.getPackage());
    }

    @Test
    public void reviewsRowOpensAllReviewsPagedToTheEnd() {
        login();
        StoreInfoActivity store = openStore(1);
        store.findViewById(R.id.btn_morecomm).performClick();
        Intent intent = next(store, StoreCommActivity.class);

        StoreCommActivity comm = start(StoreCommActivity.class, intent);
        ListView list = (ListView) comm.findViewById(R.id.lv_store);
        // The total is read from the db, so the test holds for however many reviews store 1 has.
        int reviews = backend.db.where("reviews", "_storesid", 1).size();
        // The first page holds 10 rows, or fewer if fewer exist.
        until(() -> list.getAdapter().getCount() == Math.min(reviews, 10));
        // At most five page requests; the loop stops as soon as the end toast appears.
        for (int i = 0; i < 5 && !"没有更多数据".equals(ShadowToast.getTextOfLatestToast()); i++) {
            list.setSelection(list.getCount() - 1);
            row(list, list.getCount() - 1);
            // 0 is SCROLL_STATE_IDLE, the state at which the list checks whether to load more.
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
            settle(300);
        }
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(reviews, list.getAdapter().getCount());
    }

    /** A failed page or refresh can be retried, and a refresh after the last page pages on again. */
    @Test
    public void reviewsRetryAFailedPageAndPageAgainAfterARefresh() {
        login();
        List<JsonObject> reviews = backend.db.table("reviews");
        List<JsonObject> added = new ArrayList<>();
        // Eight copies of a store 1 review, with ids 1000 to 1007, guarantee a second page; the
        // expected 12 below means store 1 starts with 4, since 4 + 8 = 12 is 10 on the first page
        // and 2 on the second.
        for (int i = 0; i < 8; i++) {
            added.add(backend.db.find("reviews", "_storesid", 1).deepCopy());
            added.get(i).addProperty("id", 1000 + i);
        }
        reviews.addAll(added);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCommActivity.class);
            intent.putExtra("store_id", 1L);
            StoreCommActivity comm = start(StoreCommActivity.class, intent);
            ListView list = (ListView) comm.findViewById(R.id.lv_store);
            until(() -> list.getAdapter().getCount() == 10);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) comm.findViewById(R.id.srl_container);
            // With the server stopped, both the next page and the refresh fail.
            BackendServer.stop();
            scrollToEnd(list);
            settle(500);
            pullToRefresh(refresh);
            // The refresh indicator must clear even when the request fails, or the pull would look
            // stuck.
            until(() -> !refresh.isRefreshing());
            backend = backend();
            scrollToEnd(list);
            // After the restart the retried scroll loads the second page: 10 + 2 = 12.
            until(() -> list.getAdapter().getCount() == 12);
            scrollToEnd(list);
            // A further scroll at 12 finds nothing more.
            until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

            pullToRefresh(refresh);
            // A refresh goes back to the first page of 10 and clears the end state, so scrolling
            // loads the last 2 again.
            until(() -> list.getAdapter().getCount() == 10);
            scrollToEnd(list);
            until(() -> list.getAdapter().getCount() == 12);
        } finally {
            reviews.removeAll(added);
        }
    }

    /** A store with 7 among at most two tags shows the rescue page, one with 6 the insurance page. */
    @Test
    public void storesRouteToTheirPageByTags() {
        login();
        for (JsonObject store : backend.db.table("stores")) {
            List<String> tags = Arrays.asList(store.get("tagids").getAsString().split(","));
            Fragment shown = page(openStore(store.get("id").getAsLong()));
            // Mirrors the routing rule: tag 7 with at most two tags gives rescue, else tag 6 gives
            // insurance, else the plain store page; "7,6" gives rescue, but "1,7,6" gives
            // insurance.
            Class<?> expected = tags.contains("7") && tags.size() <= 2 ? RescueFragment.class
                    : tags.contains("6") ? InsureFragment.class : StoreInfoFragment.class;
            // The store name is the failure message, so it names the store that routed wrongly.
            assertEquals(store.get("name").getAsString(), expected, shown.getClass());
        }
    }

    @Test
    public void insuranceInquiryStoresAPriceInquiry() {
        login();
        // Store 5 is expected to show the insurance form.
        StoreInfoActivity activity = openStore(5);
        ((EditText) activity.findViewById(R.id.et_carid)).setText("浙A6U001");
        ((EditText) activity.findViewById(R.id.et_user)).setText("李四");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000006");
        activity.findViewById(R.id.btn_commit).performClick();
        until(() -> "询价成功, 请留意客服电话回访".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = backend.db.find("orders", "CarNum", "浙A6U001");
        assertEquals(5, order.get("StoresID").getAsLong());
        assertEquals(6, order.get("ProjectID").getAsLong());
        assertEquals("李四", order.get("Contact").getAsString());
        assertEquals("13900000006", order.get("Tel").getAsString());
    }

    @Test
    public void insuranceFormRefusesAnEmptyPlateNameOrPhone() {
        login();
        StoreInfoActivity activity = openStore(5);
        int orders = backend.db.table("orders").size();
        String[] fields = {"请填写车牌号", "请填写车主姓名", "请填写手机号"};
        int[] ids = {R.id.et_carid, R.id.et_user, R.id.et_phone};
        // Each round presses commit with one more field filled: first none, then the plate, then
        // plate and name; each toast names the first empty field in the order plate, name, phone.
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(R.id.btn_commit).performClick();
            assertEquals(fields[i], ShadowToast.getTextOfLatestToast());
            ((EditText) activity.findViewById(ids[i])).setText("浙A00000");
        }
        settle(300);
        // The orders table is unchanged, so no refused form reached the db.
        assertEquals(orders, backend.db.table("orders").size());
    }

    @Test
    public void rescuePageListsItsItemsAndATapDials() {
        login();
        StoreInfoActivity activity = openStore(6);
        assertEquals("快援道路救援服务站", text(activity, R.id.tv_title));
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        until(() -> list.getAdapter().getCount() == 3);
        assertEquals("0571-86001120", text(row(list, 1), R.id.tv_content));
        // A tap dials the row's number with ACTION_DIAL, which opens the dialer without calling.
        list.performItemClick(row(list, 1), 1, 1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-86001120", dial.getDataString());
    }

    @Test
    public void legacyStorePageShowsTheStoreItIsGiven() {
        login();
        // The legacy screen takes a whole store object as an extra, so the fields it shows are set
        // here.
        StoreListInfo info = new StoreListInfo();
        info.setId(1);
        info.setName("车夫汽车服务中心(文三路店)");
        info.setGrade(4.8);
        info.setOrdercount(1286);
        info.setTel("0571-80071013");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivityOld.class);
        intent.putExtra("store_info", info);
        StoreInfoActivityOld activity = start(StoreInfoActivityOld.class, intent);
        assertEquals("车夫汽车服务中心(文三路店)", text(activity, R.id.tv_title));
        assertEquals("评价: 4.8    订单: 1286", text(activity, R.id.tv_point));
        assertEquals("电话: 0571-80071013", text(activity, R.id.tv_phone));
        LinearLayout reviews = (LinearLayout) activity.findViewById(R.id.ll_store_comm);
        until(() -> reviews.getChildCount() == 3);
        reviews.getChildAt(0).performClick();
        Intent comm = next(activity, StoreCommActivity.class);
        // A review row passes the store id on; the -1 default makes a missing extra fail.
        assertEquals(1L, comm.getLongExtra("store_id", -1));
        // The logo alone first, then with the store's two adverts: one dot per image.
        ViewPager images = (ViewPager) activity.findViewById(R.id.view_pager);
        until(() -> images.getAdapter().getCount() == 3);
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ad_small_tab_ly)).getChildCount());
    }

    @Test
    public void theCarouselsTimerEndsWithItsPage() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class);
        intent.putExtra("store_id", 1L);
        ActivityController<StoreInfoActivity> store = Robolectric.buildActivity(StoreInfoActivity.class, intent).setup();
        // autoThread is the carousel view's private field for its timer thread; it is set some
        // time after setup, so it is polled.
        until(() -> ReflectionHelpers.getField(store.get().findViewById(R.id.cv_list), "autoThread") != null);
        Thread timer = ReflectionHelpers.getField(store.get().findViewById(R.id.cv_list), "autoThread");
        store.pause().stop().destroy();
        // After destroy the thread must end; a live one would keep running with its screen gone.
        until(() -> !timer.isAlive());
    }
}
