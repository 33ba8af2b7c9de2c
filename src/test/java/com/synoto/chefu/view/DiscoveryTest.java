/*
 * Drives the Discovery page, the fourth tab of MainActivity, against the seeded articles. It
 * checks the type tabs, the first page of ten items, paging to the end with a page that fails
 * once, filtering by type, searching, and opening an article by tap. The list is read back through
 * its adapter, and waits go through until.
 */
package com.synoto.chefu.view;

import static com.synoto.chefu.view.home.HomeTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.view.news.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The Discovery tab: article types as tabs, the paged list, search and opening an article. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends AppTest {

    /**
     * Clicks tab index 3 and returns that pager page's view through HomeTest.page.
     */
    private static View discovery(MainActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.jp_menu)).getChildAt(3).performClick();
        return page(activity, 3);
    }

    private static NewsItemInfo item(ListView list, int i) {
        // The adapter's items are the article beans themselves, so a cast is enough to read title,
        // type and ID.
        return (NewsItemInfo) list.getAdapter().getItem(i);
    }

    @Test
    public void discoveryListsArticlesUnderTypeTabsAndATapOpensTheArticle() {
        MainActivity activity = startMain();
        View page = discovery(activity);
        settle(300);
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tl_tbLayout);
        // Five tabs: "全部" first for all articles, then four article types.
        assertEquals(5, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        assertEquals("新车速递", tabs.getTabAt(4).getText().toString());
        final ListView list = (ListView) page.findViewById(R.id.lv_store);
        until(() -> list.getCount() == 10);
        assertEquals("杭州新增300个新能源充电桩, 覆盖主城六区", item(list, 0).getTitle());

        // Tapping position 1 opens NewsActivity with that row's article, which in the seed has ID
        // 402.
        list.performItemClick(null, 1, 1);
        Intent intent = next(activity, NewsActivity.class);
        assertEquals(402, ((NewsItemInfo) intent.getParcelableExtra(NewsActivity.PARAM_NEWS)).getID());
    }

    @Test
    public void listPagesToItsEndAndFiltersByTypeAndSearchText() throws Exception {
        MainActivity activity = startMain();
        View page = discovery(activity);
        final ListView list = (ListView) page.findViewById(R.id.lv_store);
        // Scrolling the empty list before the type tabs have arrived.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(500);
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.srl_container));
        until(() -> list.getCount() == 10);

        // 全部: 12 articles, ten a page, then an empty page. A page that fails to arrive is asked
        // for again on the next scroll.
        scrollToEndWhileDown(list);
        // After the failed attempt, a second scroll to the end asks for the same page again,
        // bringing the count from 10 to 12.
        scrollToEnd(list);
        until(() -> list.getCount() == 12);
        // Older toasts are cleared so the wait below can only match one caused by the next scroll.
        ShadowToast.reset();
        scrollToEnd(list);
        // The third page comes back empty; the page shows a toast and keeps the 12 rows it has.
        until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getCount());

        TabLayout tabs = (TabLayout) page.findViewById(R.id.tl_tbLayout);
        // Tab 2 is the "用车常识" type; selecting it reloads the list with only the four articles of
        // that type.
        tabs.getTabAt(2).select();
        until(() -> list.getCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("用车常识", item(list, i).getAType());
        }

        page.findViewById(R.id.btn_search).performClick();
        settle(100);
        // The search dialog is found by its fragment tag "df" once the short wait has let it be
        // added.
        DialogFragment search = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df");
        ((EditText) search.getView().findViewById(R.id.et_content)).setText("机油");
        search.getView().findViewById(R.id.btn_search).performClick();
        until(() -> list.getCount() == 1);
        assertEquals("机油标号怎么选? 一文看懂0W与5W", item(list, 0).getTitle());
        // The search word is also shown on the page, in tv_seachcontent.
        assertEquals("机油", text(page, R.id.tv_seachcontent));
    }
}
