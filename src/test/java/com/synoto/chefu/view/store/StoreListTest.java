/*
 * Drives the Store tab of MainActivity against the tables in backend.db. openStoreTab starts the
 * activity, taps the second menu entry, and waits for the pager's second page to have a view. It
 * then waits again for the tag tabs and the first page of stores, and stores page and list in
 * fields that tabs() and name() read. The tests check that tag tabs match the StoreTag codes and
 * that a tag filters the list, and that tapping a row opens StoreInfoActivity with store_id. They
 * also check that a search narrows the list, that paging stops after an empty page until a
 * pull-to-refresh, and that a next page which fails to arrive is requested again.
 */
package com.synoto.chefu.view.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreListInfo;
import com.synoto.chefu.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** The Store tab (StoreFragment): tag tabs, distance, search, refresh, paging, and the tap. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest extends StoreScreens {
    private MainActivity activity;
    private View page;
    private ListView list;

    /** MainActivity's Store tab once its tag tabs and first page are in. */
    private void openStoreTab() {
        activity = start(MainActivity.class, null);
        ((ViewGroup) activity.findViewById(R.id.jp_menu)).getChildAt(1).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        // The lambda assigns page on every poll, so the first non-null view is the one kept once
        // the fragment has been laid out.
        until(() -> (page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView()) != null);
        list = (ListView) page.findViewById(R.id.lv_store);
        // A count above 1 means the tag tabs have arrived after the leading all-stores tab.
        until(() -> tabs().getTabCount() > 1 && list.getAdapter().getCount() > 0);
    }

    private TabLayout tabs() {
        return (TabLayout) page.findViewById(R.id.tl_tbLayout);
    }

    private String name(int position) {
        return ((StoreListInfo) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void tagTabsListStoresWithDistanceAndATapOpensTheStore() throws Exception {
        login();
        giveFix(true);
        openStoreTab();
        assertEquals("全部门店", tabs().getTabAt(0).getText());
        assertEquals("修理", tabs().getTabAt(1).getText());
        // One tab per StoreTag code plus the all-stores tab; for example, 4 codes give 5 tabs.
        assertEquals(1 + backend.db.where("codes", "ParentCodeValue", "StoreTag").size(), tabs().getTabCount());
        assertEquals(backend.db.table("stores").size(), list.getAdapter().getCount());
        // Accepts a whole number with m or km, for example "850 m" or "3 km".
        assertTrue(text(row(list, 0), R.id.tv_distance).matches("\\d+ (k)?m"));

        // The tab is found by its text rather than its index, so the test does not depend on the
        // order of the codes.
        for (int i = 0; i < tabs().getTabCount(); i++) {
            if ("保险".equals(tabs().getTabAt(i).getText())) {
                tabs().getTabAt(i).select();
            }
        }
        // Only one store in the data carries this tag, so the reload is done once the count
        // reaches 1.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("平安车险服务中心(西湖店)", name(0));

        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = next(activity, StoreInfoActivity.class);
        // -1 is the fallback, so a missing extra fails here instead of matching by chance.
        assertEquals(5L, intent.getLongExtra("store_id", -1));
    }

    @Test
    public void searchFiltersAndPagingStopsAtAnEmptyPageUntilARefresh() throws Exception {
        login();
        openStoreTab();
        page.findViewById(R.id.btn_search).performClick();
        settle(100);
        // The search dialog is looked up by the fragment tag "df".
        DialogFragment search = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df");
        ((EditText) search.getView().findViewById(R.id.et_content)).setText("汽车");
        search.getView().findViewById(R.id.btn_search).performClick();
        assertEquals("汽车", text(page, R.id.tv_searchcontent));
        until(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(name(i).contains("汽车"));
        }

        // The first scroll past the end gets an empty page and shows the no-more-data toast; the
        // second scroll shows no new toast and adds no rows.
        scrollToEnd(list);
        settle(300);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(list);
        settle(300);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(3, list.getAdapter().getCount());

        // After the refresh the list still holds 3 rows, and one more scroll brings one more
        // toast, so the refresh has re-enabled paging.
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.srl_container));
        settle(500);
        assertEquals(3, list.getAdapter().getCount());
        scrollToEnd(list);
        settle(300);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void aNextPageThatFailsToArriveIsAskedForAgain() throws Exception {
        List<JsonObject> copies = new ArrayList<>();
        // The server handles every request while holding backend.db, so the stores table is only
        // changed under the same lock.
        synchronized (backend.db) {
            for (int i = 0; i < 8; i++) {
                JsonObject store = backend.db.table("stores").get(0).deepCopy();
                store.addProperty("id", backend.db.nextId());
                store.addProperty("ischoiceness", 0);
                copies.add(store);
            }
            backend.db.table("stores").addAll(copies);
        }
        try {
            openStoreTab();
            // Eight added copies make 16 stores, and the first page shows 15 of them.
            until(() -> list.getAdapter().getCount() == 15);
            // The next page is asked for but does not arrive; the plain scroll after it must ask
            // again and bring the 16th row.
            scrollToEndWhileDown(list);
            scrollToEnd(list);
            until(() -> list.getAdapter().getCount() == 16);
        } finally {
            // The server keeps its data across tests, so the copies are removed even when an
            // assertion fails.
            synchronized (backend.db) {
                backend.db.table("stores").removeAll(copies);
            }
        }
    }
}
