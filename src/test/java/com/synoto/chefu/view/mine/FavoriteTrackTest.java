/*
 * Tests the two Mine-tab screens that list a user's collected and visited items, each with a
 * stores tab and a news tab. The favourites test first collects two stores and a news item through
 * the API. It then checks the row titles and that each tap starts the matching page with the right
 * extra. The track test reads a store and an article's comments through the API, then checks that
 * each appears on its own tab. showNews switches either screen to its news tab, and assertOpens
 * holds the shared tap-and-check step.
 */
package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.mall.MallStoreInfoActivity;
import com.synoto.chefu.view.news.NewsActivity;
import com.synoto.chefu.view.store.StoreInfoActivity;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites (FavoriteActivity) and track (TrackActivity), opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTrackTest extends MineBase {

    @Test
    public void favouritesListStoresAndNewsAndATapOpensIt() {
        newUser();
        // The three collected items use three different type arguments. The stores tab later lists
        // the two sent with types 1 and 3, and the news tab lists the one sent with type 2.
        call(cb -> CFHttp.getApi().collectContent(1, "", "", 1, cb));
        call(cb -> CFHttp.getApi().collectContent(201, "", "", 3, cb));
        call(cb -> CFHttp.getApi().collectContent(401, "", "", 2, cb));
        FavoriteActivity favorites = open(R.id.btn_favorite, FavoriteActivity.class);
        ListView list = (ListView) favorites.findViewById(R.id.lv_store);
        until(() -> list.getAdapter().getCount() == 2);
        // The list order differs from the order of collection: row 0 is mall store 201 and row 1
        // is store 1, as the assertOpens calls below confirm.
        assertEquals("车品优选旗舰店", text(row(list, 0), R.id.tv_title));
        assertEquals("车夫汽车服务中心(文三路店)", text(row(list, 1), R.id.tv_title));
        assertOpens(favorites, list, 0, MallStoreInfoActivity.class, 201);
        assertOpens(favorites, list, 1, StoreInfoActivity.class, 1);

        showNews(favorites);
        until(() -> list.getAdapter().getCount() == 1);
        // A real row view is passed so the list's click handler receives the item view it was
        // built with.
        list.performItemClick(row(list, 0), 0, 0);
        Intent news = next(favorites, NewsActivity.class);
        assertEquals(401, ((NewsItemInfo) news.getParcelableExtra("news")).getID());

        // Back on the stores' tab before its list arrives (here its request fails): a tap opens
        // the news row still shown.
        BackendServer.stop();
        ((TabLayout) favorites.findViewById(R.id.tl_tbLayout)).getTabAt(0).select();
        // After the pause the list still holds the single news row, so row 0 exists for the tap
        // below.
        settle(300);
        list.performItemClick(row(list, 0), 0, 0);
        news = next(favorites, NewsActivity.class);
        assertEquals(401, ((NewsItemInfo) news.getParcelableExtra("news")).getID());
    }

    @Test
    public void trackListsVisitedStoresAndArticles() {
        newUser();
        String token = LoginListener.getUserinfo().getToken();
        // These two reads are the only activity before the screen opens. The screen afterwards
        // lists exactly store 2 and article 402.
        call(cb -> CFHttp.getApi().getStoreInfo(token, 2, cb));
        call(cb -> CFHttp.getApi().getComm(402, 0, 1, 10, cb));
        TrackActivity track = open(R.id.btn_track, TrackActivity.class);
        ListView list = (ListView) track.findViewById(R.id.lv_store);
        until(() -> list.getAdapter().getCount() == 1);
        assertOpens(track, list, 0, StoreInfoActivity.class, 2);

        showNews(track);
        // Both tabs hold one item, so the instanceof check keeps the still-shown store row from
        // satisfying the count alone.
        until(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) instanceof NewsItemInfo);
        assertEquals(402, ((NewsItemInfo) list.getAdapter().getItem(0)).getID());
    }

    /**
     * Tab index 1 is the news tab on both screens; index 0 holds the stores.
     */
    private static void showNews(Activity screen) {
        ((TabLayout) screen.findViewById(R.id.tl_tbLayout)).getTabAt(1).select();
    }

    /**
     * Clicks the row at position, then takes the Intent that next returns for page and checks its
     * store_id. The default of -1 makes a missing extra fail the comparison.
     */
    private static void assertOpens(Activity screen, ListView list, int position, Class<?> page, long storeId) {
        list.performItemClick(row(list, position), position, position);
        Intent intent = next(screen, page);
        assertEquals(storeId, intent.getLongExtra("store_id", -1));
    }
}
