/*
 * Checks TrolleyActivity against a cart filled on the server. The rows group goods under store
 * rows, and the bottom bar's total and count follow checks, plus and minus. Minus below one
 * removes lines, and an empty cart shows its view and a way back to the Mall tab. Rows are reached
 * through line(), which maps a store or goods id to the shown row. The last test covers
 * TrolleyConfig, the cart kept on the device, apart from the server one.
 */
package com.synoto.chefu.view.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.bean.TrolleyStoreInfo;
import com.synoto.chefu.config.TrolleyConfig;
import com.synoto.chefu.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cart (TrolleyActivity): lines by store, checks, counts, removal and the empty cart. */
@RunWith(RobolectricTestRunner.class)
public class TrolleyTest extends MallBase {

    /** A fresh user's cart: 1001 (¥299) and 1004 (¥39) of store 201, 1006 (¥35) of store 202. */
    private TrolleyActivity cartOfThree() {
        newUser();
        add(201, 1001, 10011, 1);
        add(201, 1004, 10041, 1);
        add(202, 1006, 10061, 1);
        TrolleyActivity a = Robolectric.buildActivity(TrolleyActivity.class).setup().get();
        // Five entries: store 201, its two goods, store 202 and its one goods.
        until(() -> a.trolleyAdapter.getCount() == 5);
        return a;
    }

    /** The bottom bar's total and count. */
    private static String total(TrolleyActivity a) {
        View bar = (View) a.findViewById(R.id.btn_buy).getParent();
        return ((TextView) bar.findViewById(R.id.tv_amount)).getText() + " / " + ((TextView) bar.findViewById(R.id.tv_count)).getText();
    }

    @Test
    public void cartGroupsLinesByStoreAndSettlesTheCheckedOnes() {
        TrolleyActivity a = cartOfThree();
        for (int i = 0; i < 5; i++) {
            Object data = a.trolleyAdapter.showdata.get(i).getData();
            if (data instanceof TrolleyGoodsInfo) {
                // Each goods entry must follow an entry of the same store, either its store row or
                // another goods of that store, which is why the previous entry may itself be
                // goods.
                Object store = a.trolleyAdapter.showdata.get(i - 1).getData();
                long storeId = store instanceof TrolleyStoreInfo ? ((TrolleyStoreInfo) store).getId() : ((TrolleyGoodsInfo) store).getStoresid();
                assertEquals(storeId, ((TrolleyGoodsInfo) data).getStoresid());
            }
        }
        // line(a, 202) finds a store row and line(a, 1001) a goods row, because no store id here
        // matches a goods id.
        assertEquals("途安保养配件专营店", text(line(a, 202), R.id.tv_itemname));
        assertEquals("单镜头 32G", text(line(a, 1001), R.id.tv_content));

        a.findViewById(R.id.cb_all).performClick();
        // 299 + 39 + 35 = 373 for three units.
        assertEquals("￥ 373.0 / 3", total(a));
        a.findViewById(R.id.btn_buy).performClick();
        MallOrderActivity order = follow(a, MallOrderActivity.class);
        // The order screen lists the same five entries, store rows included.
        assertEquals(5, ((ListView) order.findViewById(R.id.lv_goods)).getAdapter().getCount());
        assertTrue(a.isFinishing());
    }

    @Test
    public void totalFollowsTheCheckedLinesAndTheirCounts() {
        TrolleyActivity a = cartOfThree();
        line(a, 1001).findViewById(R.id.cb_buy).performClick();
        assertEquals("￥ 299.0 / 1", total(a));
        // "+" checks its line too.
        line(a, 1004).findViewById(R.id.btn_add).performClick();
        // Plus raises 1004 to two and checks it: 299 + 2 × 39 = 377 for three units.
        assertEquals("￥ 377.0 / 3", total(a));
        line(a, 202).findViewById(R.id.cb_buy).performClick();
        // Checking store row 202 checks its goods: 377 + 35 = 412 for four units.
        assertEquals("￥ 412.0 / 4", total(a));
        line(a, 1001).findViewById(R.id.cb_buy).performClick();
        // 412 − 299 = 113, with three units left (1004 twice and 1006 once).
        assertEquals("￥ 113.0 / 3", total(a));
        line(a, 1004).findViewById(R.id.btn_sub).performClick();
        // Minus brings 1004 back to one: 39 + 35 = 74 for two units.
        assertEquals("￥ 74.0 / 2", total(a));
        a.findViewById(R.id.cb_all).performClick();
        a.findViewById(R.id.cb_all).performClick();
        // Two presses of cb_all leave nothing checked.
        assertEquals("￥ 0.0 / 0", total(a));

        // Nothing checked: settling opens nothing.
        a.findViewById(R.id.btn_buy).performClick();
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void goingBelowOneRemovesTheLineOnTheServerAndTheLastOneLeavesTheEmptyView() {
        TrolleyActivity a = cartOfThree();
        line(a, 1006).findViewById(R.id.btn_sub).performClick();
        // The store's only line goes, and its store row with it.
        assertEquals(3, a.trolleyAdapter.getCount());
        assertNull(line(a, 202));
        // The removal also reaches the server, whose cart keeps the two lines of store 201.
        until(() -> cart().size() == 2);

        line(a, 1001).findViewById(R.id.btn_sub).performClick();
        line(a, 1004).findViewById(R.id.btn_sub).performClick();
        // Removing both remaining lines also removes store 201's row, leaving no entries and
        // showing v_null.
        assertEquals(0, a.trolleyAdapter.getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_null).getVisibility());
        until(() -> cart().isEmpty());
    }

    @Test
    public void emptyCartToastsShowsItsEmptyViewAndGoesBackToTheMallTab() {
        newUser();
        // MainActivity is built first so the back-to-mall button has a main screen whose pager it
        // can switch; item 2 is the tab that mallTab opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TrolleyActivity a = Robolectric.buildActivity(TrolleyActivity.class).setup().get();
        until(() -> "购物车无商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_null).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rs_contents).getVisibility());

        a.findViewById(R.id.btn_backmall).performClick();
        settle(200);
        assertTrue(a.isFinishing());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
    }

    @Test
    public void aLineOpensWithTheCountTheCartHolds() {
        newUser();
        add(201, 1001, 10011, 3);
        TrolleyActivity a = Robolectric.buildActivity(TrolleyActivity.class).setup().get();
        until(() -> a.trolleyAdapter.getCount() == 2);
        assertEquals("3", text(line(a, 1001), R.id.tv_count));
        a.findViewById(R.id.cb_all).performClick();
        // Three units added in one call show count 3 and total 3 × 299 = 897.
        assertEquals("￥ 897.0 / 3", total(a));
    }

    /** The device's own cart (TrolleyConfig): a line taken out and put back counts one again. */
    @Test
    public void aLocalLineRemovedAndAddedAgainCountsOne() {
        TrolleyConfig cart = TrolleyConfig.getTrolley(RuntimeEnvironment.getApplication());
        CoinItemInfo item = new Gson().fromJson("{\"id\":1001}", CoinItemInfo.class);
        cart.addGoods(item);
        cart.addGoods(item);
        assertEquals(2, cart.getGoodsCount(1001));
        cart.removeGoods(item);
        cart.addGoods(item);
        // Two adds give 2, so counts accumulate; removeGoods drops the whole line rather than one
        // unit, since the next add gives 1, not 2.
        assertEquals(1, cart.getGoodsCount(1001));
    }
}
