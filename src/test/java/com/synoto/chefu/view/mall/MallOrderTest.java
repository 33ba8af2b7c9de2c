/*
 * Exercises checkout end to end. Each test makes a fresh user and its addresses through the API
 * and fills the server cart with add. It then opens TrolleyActivity and follows it into
 * MallOrderActivity, and reads the orders the backend stored for that user id. The tests cover
 * choosing the address and splitting the cart into one order per store. They also cover the screen
 * opened next (the order list for several orders, an order's detail for one), a store missing at
 * commit, an empty checkout and exact decimal totals.
 */
package com.synoto.chefu.view.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.bean.TrolleyStoreInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.view.order.OrderActivity;
import com.synoto.chefu.view.order.OrderInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Checkout (MallOrderActivity) from the cart: address, one order per store, the cart emptied. */
@RunWith(RobolectricTestRunner.class)
public class MallOrderTest extends MallBase {

    /** A fresh user with the given addresses (the first one default when asked); returns its id. */
    private long user(boolean firstDefault, String... addresses) {
        // newUser's result is looked up as a mobile phone in the users table to get the numeric id
        // that the orders table keys on as _uid.
        long uid = backend.db.find("users", "mobilephone", newUser()).get("id").getAsLong();
        for (int i = 0; i < addresses.length; i++) {
            final boolean[] done = new boolean[1];
            // Each save is awaited before the next starts, so addresses are stored in the given
            // order; the dialog's second choice and the first address being used when none is
            // default rely on that order. Only index 0 can get the default flag 1.
            CFHttp.getApi().updateUserAddrs(-1, "浙江省", "杭州市", "西湖区", addresses[i], "收货人" + i, "13900000000", "310000", "",
                    i == 0 && firstDefault ? 1 : 0, (code, result) -> done[0] = true);
            until(() -> done[0]);
        }
        return uid;
    }

    /** MallOrderActivity as the cart opens it with every line checked. */
    private MallOrderActivity checkout() {
        // Waiting for a non-zero count ensures the lines have been fetched before cb_all checks
        // them all.
        TrolleyActivity cart = Robolectric.buildActivity(TrolleyActivity.class).setup().get();
        until(() -> cart.trolleyAdapter.getCount() > 0);
        cart.findViewById(R.id.cb_all).performClick();
        cart.findViewById(R.id.btn_buy).performClick();
        return follow(cart, MallOrderActivity.class);
    }

    @Test
    public void checkoutTakesTheDefaultAddressChangesItAndCreatesOneOrderPerStore() {
        long uid = user(true, "文一路1号", "文二路2号");
        // Goods 1001 is added here in attribute 10012, which the store-201 total below prices at
        // 429, while TrolleyTest's line in attribute 10011 costs 299.
        add(201, 1001, 10012, 1);
        add(201, 1004, 10041, 1);
        add(202, 1006, 10061, 1);
        MallOrderActivity a = checkout();
        until(() -> text(a.findViewById(R.id.btn_addr), R.id.tv_addr).equals("文一路1号"));
        assertEquals("收货人0  13900000000", text(a.findViewById(R.id.btn_addr), R.id.tv_user));

        a.findViewById(R.id.btn_addr).performClick();
        settle(100);
        ChoseAddrDialog dialog = (ChoseAddrDialog) a.getSupportFragmentManager().findFragmentByTag("dialog");
        ViewGroup choices = (ViewGroup) dialog.getView().findViewById(R.id.rg_choses);
        // The dialog lists both saved addresses; clicking child 1 picks the second, non-default
        // one.
        until(() -> choices.getChildCount() == 2);
        choices.getChildAt(1).performClick();
        until(() -> text(a.findViewById(R.id.btn_addr), R.id.tv_addr).equals("文二路2号"));

        a.findViewById(R.id.btn_commit).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = next(a, OrderActivity.class);
        // With several stores the next screen is OrderActivity with PARAM_HOME 2; a single order
        // opens OrderInfoActivity instead, as the next test shows.
        assertEquals(2, next.getIntExtra(OrderActivity.PARAM_HOME, -1));
        assertEquals("多笔订单创建成功, 请到订单列表中支付", ShadowToast.getTextOfLatestToast());

        List<JsonObject> orders = backend.db.where("orders", "_uid", uid);
        assertEquals(2, orders.size());
        HashMap<Long, Double> totals = new HashMap<>();
        for (JsonObject o : orders) {
            assertEquals("文二路2号", o.get("Addr").getAsString());
            assertEquals(1, o.get("OrderStatus").getAsInt());
            for (JsonElement d : o.getAsJsonArray("Details")) {
                // Every detail must carry its order's store id, which shows the cart was split by
                // store and not merged into one order.
                assertEquals(o.get("StoresID").getAsLong(), d.getAsJsonObject().get("StoresID").getAsLong());
            }
            totals.put(o.get("StoresID").getAsLong(), o.get("TotalAmount").getAsDouble());
        }
        // Store 201: 429 + 39 = 468; store 202: 35. The delta absorbs floating-point error in the
        // stored amounts.
        assertEquals(429 + 39, totals.get(201L), 0.001);
        assertEquals(35, totals.get(202L), 0.001);
        // The server cart is emptied after the orders are made, so it is fetched again until it
        // comes back empty.
        until(() -> cart().isEmpty());
    }

    @Test
    public void oneStoreMakesOneOrderShownInItsDetailAndTheFirstAddressStandsInForADefault() {
        long uid = user(false, "天目山路3号", "教工路4号");
        add(202, 1006, 10061, 1);
        add(202, 1007, 10071, 1);
        add(201, 1013, 10131, 1);
        TrolleyActivity cart = Robolectric.buildActivity(TrolleyActivity.class).setup().get();
        // Five entries: two store rows and three goods rows.
        until(() -> cart.trolleyAdapter.getCount() == 5);
        // Checking store row 202 selects both of its goods and leaves 1013 of store 201 unchecked,
        // which is why the cart keeps exactly that line at the end.
        line(cart, 202).findViewById(R.id.cb_buy).performClick();
        cart.findViewById(R.id.btn_buy).performClick();
        MallOrderActivity one = follow(cart, MallOrderActivity.class);
        until(() -> text(one.findViewById(R.id.btn_addr), R.id.tv_addr).equals("天目山路3号"));
        one.findViewById(R.id.btn_commit).performClick();
        until(() -> shadowOf(one).peekNextStartedActivity() != null);
        Intent next = next(one, OrderInfoActivity.class);

        List<JsonObject> orders = backend.db.where("orders", "_uid", uid);
        assertEquals(1, orders.size());
        // With a single order the checkout opens its detail page, passing the OrderID the backend
        // stored.
        assertEquals(orders.get(0).get("OrderID").getAsString(), next.getStringExtra(OrderInfoActivity.PARAM_ORDERID));
        assertEquals(2, orders.get(0).getAsJsonArray("Details").size());
        assertEquals(202L, orders.get(0).get("StoresID").getAsLong());
        until(() -> cart().size() == 1 && cart().get(0).getMid() == 1013);
    }

    @Test
    public void withNoGoodsNothingOpensAndCommittingShowsTheCodesOwnMessage() {
        long uid = user(true, "文一路1号");
        // An empty goods map makes startPay open nothing.
        MallOrderActivity.startPay(RuntimeEnvironment.getApplication(), new HashMap<>());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Built from a bare Intent, the activity gets no goods and toasts that the cart is empty;
        // commit then toasts its own message instead of sending an order.
        MallOrderActivity a = Robolectric.buildActivity(MallOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallOrderActivity.class)).setup().get();
        assertEquals("购物车无商品", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());
        settle(200);
        // After the pause the backend still holds no orders for this user, so the empty commit
        // reached nothing on the server.
        assertEquals(0, backend.db.where("orders", "_uid", uid).size());
    }

    @Test
    public void whenOneStoresOrderFailsCheckoutSaysSoAndTheCartKeepsItsLines() {
        long uid = user(true, "文一路1号");
        add(201, 1001, 10012, 1);
        add(202, 1006, 10061, 1);
        MallOrderActivity a = checkout();
        // Store 201, whose order is sent first, closes meanwhile.
        JsonObject store = backend.db.find("mallstores", "id", 201L);
        // The store is removed only after the order screen has loaded its lines, so the commit is
        // the first step to find it missing.
        backend.db.table("mallstores").remove(store);
        a.findViewById(R.id.btn_commit).performClick();
        until(() -> "门店不存在".equals(ShadowToast.getTextOfLatestToast()));
        settle(300);
        // The removed row is added back once the failure has been seen, leaving the stores table
        // as it was.
        backend.db.table("mallstores").add(store);
        assertNull(shadowOf(a).peekNextStartedActivity());
        // One order exists although no next screen opened: store 202's order went through and only
        // the failed store's line, 1001, stays in the cart.
        assertEquals(1, backend.db.where("orders", "_uid", uid).size());
        until(() -> cart().size() == 1 && cart().get(0).getMid() == 1001);
    }

    @Test
    public void aTenthOfAYuanThreeTimesCostsThreeTenthsAndMinusStopsAtTheLowestCount() {
        user(true, "文一路1号");
        // A hand-made line priced 0.1 with count 3 is passed straight to startPay, bypassing the
        // server cart; the total must read 0.3, not the 0.30000000000000004 that plain double
        // multiplication 0.1 × 3 gives.
        TrolleyGoodsInfo g = new TrolleyGoodsInfo();
        g.setAmount(0.1);
        g.setStoresid(201);
        Map<TrolleyGoodsInfo, Integer> counts = new HashMap<>();
        counts.put(g, 3);
        TrolleyActivity cart = Robolectric.buildActivity(TrolleyActivity.class).setup().get();
        MallOrderActivity.startPay(cart, counts);
        MallOrderActivity a = follow(cart, MallOrderActivity.class);
        assertEquals("￥ 0.3", text((View) a.findViewById(R.id.btn_commit).getParent(), R.id.tv_amount));

        // The order list's adapter: a goods row is its goods, and minus does not go below 0.
        MallOrderItemAdapter items = new MallOrderItemAdapter(a);
        // No-op listener; this part checks only the row's count, not the callbacks.
        items.setOnChangeListener(new MallOrderItemAdapter.OnCheckItemChangeListener() {
            public void onCheckChange() {
            }

            public void onRemove(TrolleyGoodsInfo info) {
            }
        });
        TrolleyStoreInfo shop = new TrolleyStoreInfo();
        shop.getGoods().add(g);
        // The count is set to 0 before the rows are built, so minus on that row tests the lower
        // bound.
        counts.put(g, 0);
        items.setDatas(Collections.singletonList(shop), counts);
        // Position 0 is the store row and position 1 its only goods line.
        assertSame(g, items.getItem(1));
        View row = items.getView(1, null, new FrameLayout(a));
        row.findViewById(R.id.btn_sub).performClick();
        assertEquals("0", text(row, R.id.tv_count));
    }
}
