/*
 * Opens MallActivity from the Mall tab's search button and checks its goods grid against the
 * backend's seeded mallgoods table. The tests cover text filtering, opening goods, adding goods
 * through GoodsTypeDialog, and the three sort buttons with their labels. They also check that late
 * replies for older text or an older page are ignored while a failed page is asked for again, and
 * the way back from a goods page shown inside the activity.
 */
package com.synoto.chefu.view.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.bean.MallGoodsInfo;
import com.synoto.chefu.bean.TrolleyGoodsInfo;


import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Goods search (MallActivity from the Mall tab's search box): filter, sort, open, add. */
@RunWith(RobolectricTestRunner.class)
public class MallSearchTest extends MallBase {

    private MallActivity search() {
        // mallTab sets main, which follow is then given as the activity that opened the search
        // screen.
        mallTab().getView().findViewById(R.id.btn_search).performClick();
        return follow(main, MallActivity.class);
    }

    private static MallGoodsInfo item(GridView grid, int i) {
        return (MallGoodsInfo) grid.getAdapter().getItem(i);
    }

    @Test
    public void typingFiltersATapOpensTheGoodsAndPlusAddsItToTheCart() {
        newUser();
        MallActivity a = search();
        GridView grid = (GridView) a.findViewById(R.id.gv_container);
        // Before any text is typed the grid shows a first page of ten goods.
        until(() -> grid.getAdapter().getCount() == 10);

        ((EditText) a.findViewById(R.id.btn_search)).setText("机油");
        // "机油" narrows the grid to three goods, each of whose names must contain it.
        until(() -> grid.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(item(grid, i).getName().contains("机油"));
        }

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = next(a, GoodsInfoActivity.class);
        assertEquals(item(grid, 0).getId(), open.getLongExtra(GoodsInfoActivity.PARAM_GOODSID, -1));

        long id = item(grid, 1).getId();
        row(grid, 1).findViewById(R.id.btn_add_trolley).performClick();
        // The add button opens GoodsTypeDialog; committing it unchanged puts one unit of the goods
        // into the server cart.
        typeDialog(a).getView().findViewById(R.id.btn_commit).performClick();
        // newUser gave an empty cart, so exactly this one line is expected.
        until(() -> cart().size() == 1);
        TrolleyGoodsInfo line = cart().get(0);
        assertEquals(id, line.getMid());
        assertEquals(1L, (long) line.getCount());
    }

    @Test
    public void sortButtonsSortByTheirKeyAndPressingAgainFlipsTheDirection() {
        MallActivity a = search();
        GridView grid = (GridView) a.findViewById(R.id.gv_container);
        Button sales = (Button) a.findViewById(R.id.btn_tab_1);
        Button comments = (Button) a.findViewById(R.id.btn_tab_2);
        Button price = (Button) a.findViewById(R.id.btn_tab_3);
        until(() -> grid.getAdapter().getCount() == 10);
        // Starting state: ordered by sales with the ∨ label; a second press on the same button
        // reverses the order and the arrow.
        assertSorted(grid, "sales", false);
        assertEquals("销量∨", sales.getText().toString());

        sales.performClick();
        until(() -> isSorted(grid, "sales", true));
        assertEquals("销量∧", sales.getText().toString());

        // Another key starts descending for price, ascending for the others.
        price.performClick();
        until(() -> isSorted(grid, "price", true));
        // Switching to another key drops the arrow from the previous button's label.
        assertEquals("销量", sales.getText().toString());
        price.performClick();
        until(() -> isSorted(grid, "price", false));
        assertEquals("价格∨", price.getText().toString());

        comments.performClick();
        until(() -> isSorted(grid, "comments", false));
        assertEquals("评论数∨", comments.getText().toString());
    }

    @Test
    public void aLateReplyForOlderTextOrAPageOfItDoesNotReplaceTheListAndAFailedPageIsAskedAgain() {
        MallActivity a = search();
        GridView grid = (GridView) a.findViewById(R.id.gv_container);
        EditText box = (EditText) a.findViewById(R.id.btn_search);
        until(() -> grid.getAdapter().getCount() == 10);
        // Requests wait until the test runs them, in the order it picks.
        List<Runnable> held = new ArrayList<>();
        // From here on, each AsyncTask execution is appended to held instead of running, so
        // held.get(i) is the i-th request made.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        box.setText("机");
        box.setText("机油");
        held.get(1).run();
        // Requests 0 ("机") and 1 ("机油") run newest first; the older reply arriving last must not
        // replace the three "机油" results.
        held.get(0).run();
        settle(300);
        assertEquals(3, grid.getAdapter().getCount());

        box.setText("");
        // Clearing the box issues request 2; running it restores the ten-goods first page.
        held.get(2).run();
        until(() -> grid.getAdapter().getCount() == 10);
        scrollToEnd(grid);
        box.setText("机油");
        // Scrolling to the end asked for page 2 (index 3) and the new text asked for "机油" (index
        // 4); five held requests show both were made.
        assertEquals(5, held.size());
        held.get(4).run();
        // The stale page reply comes after the search result and must not be appended to it.
        held.get(3).run();
        settle(300);
        assertEquals(3, grid.getAdapter().getCount());
        // Passing null restores normal execution for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(null);

        box.setText("");
        until(() -> grid.getAdapter().getCount() == 10);
        scrollToEndWhileDown(grid);
        // After scrollToEndWhileDown, a further scrollToEnd must still fetch the second page: 10 +
        // 6 = 16 goods.
        scrollToEnd(grid);
        until(() -> grid.getAdapter().getCount() == 16);
    }

    @Test
    public void backFromTheGoodsPageTurnsTheButtonBackToSettle() {
        MallActivity a = search();
        MallEvent goods = new MallEvent();
        // A type-1 MallEvent carrying goods 1004 puts the goods page inside MallActivity and turns
        // the bottom button into add-to-cart; going back restores the settle label and sets
        // isShowHome.
        goods.setType(1);
        goods.setGoods(new Gson().fromJson("{\"id\":1004,\"adimgs\":[]}", CoinItemInfo.class));
        EventBus.getDefault().post(goods);
        settle(200);
        assertEquals("加入购物车", text(a, R.id.btn_buy));
        a.onBackPressed();
        settle(200);
        assertEquals("结算", text(a, R.id.btn_buy));
        assertTrue(a.isShowHome);
    }

    /** The goods' sort key as the seed holds it: the bean carries only the price. */
    private double key(MallGoodsInfo g, String by) {
        // Maps the sort name to its seed column: "sales" to salecount, "price" to amount, any
        // other name to commentcount.
        String field = by.equals("sales") ? "salecount" : by.equals("price") ? "amount" : "commentcount";
        return backend.db.find("mallgoods", "id", g.getId()).get(field).getAsDouble();
    }

    private boolean isSorted(GridView grid, String by, boolean desc) {
        ListAdapter adapter = grid.getAdapter();
        // A page other than ten goods, or equal keys at both ends, counts as not sorted; otherwise
        // an all-equal page would pass both directions.
        if (adapter.getCount() != 10 || key(item(grid, 0), by) == key(item(grid, 9), by)) {
            return false;
        }
        for (int i = 1; i < adapter.getCount(); i++) {
            double step = key(item(grid, i), by) - key(item(grid, i - 1), by);
            // Descending fails on any rise and ascending on any fall, while equal neighbours pass
            // both; keys 5, 3, 3, 1 pass descending and fail ascending at the first step of −2.
            if (desc ? step > 0 : step < 0) {
                return false;
            }
        }
        return true;
    }

    private void assertSorted(GridView grid, String by, boolean desc) {
        assertTrue(by + (desc ? " descending" : " ascending"), isSorted(grid, by, desc));
    }
}
