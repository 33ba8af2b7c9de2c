/*
 * Drives the goods detail screen and its type dialog against the backend. What the detail page
 * shows for a logged-in user is compared with that user's vouchers, addresses and cart rows in
 * backend.db. Adding to the cart and buying are checked through the stored cart lines and through
 * the order screen that opens. MallBase helpers open goods by id, reach the type dialog and read
 * or add cart lines. One test holds back AsyncTask work so that buy can be tapped before the goods
 * have loaded.
 */
package com.synoto.chefu.view.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.view.store.StoreCommActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Goods detail (GoodsInfoActivity) and its GoodsTypeDialog: add to cart and buy now. */
@RunWith(RobolectricTestRunner.class)
public class GoodsInfoTest extends MallBase {

    /** The cart button's badge. */
    private static TextView badge(GoodsInfoActivity a) {
        // The badge is the second child of the cart button's parent.
        return (TextView) ((ViewGroup) a.findViewById(R.id.btn_car).getParent()).getChildAt(1);
    }

    @Test
    public void detailShowsGoodsCommentsVouchersDefaultAddressAndCartBadge() {
        login();
        // The backend rows below are read for user id 1, the user that login() signs in.
        long uid = 1;
        GoodsInfoActivity a = goods(1004);
        View page = a.findViewById(R.id.nsv_scroll);
        assertEquals("车载手机支架 磁吸款", text(page, R.id.tv_goodsname));
        assertEquals("¥ 39.0", text(page, R.id.tv_amount));
        assertEquals("6.0", text(page, R.id.tv_sendPrice));
        ViewPager carousel = (ViewPager) ((ViewGroup) page.findViewById(R.id.cv_list)).findViewById(R.id.view_pager);
        assertEquals(3, carousel.getAdapter().getCount());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data
                .contains("强磁吸附, 360°旋转"));

        // Three reviews of the goods' store, the first opening that store's reviews.
        LinearLayout comments = (LinearLayout) page.findViewById(R.id.ll_store_comm);
        until(() -> comments.getChildCount() == 3);
        comments.getChildAt(0).performClick();
        Intent all = next(a, StoreCommActivity.class);
        assertEquals(201L, all.getLongExtra(StoreCommActivity.PARAM_STOREID, -1));

        int usable = 0;
        for (JsonObject v : backend.db.where("vouchers", "_uid", uid)) {
            usable += v.get("status").getAsInt() == 1 ? 1 : 0;
        }
        // At most five voucher tags show: with 7 usable vouchers the row holds 5, with 2 it holds
        // 2.
        int tags = Math.min(5, usable);
        until(() -> ((LinearLayout) page.findViewById(R.id.ll_tags)).getChildCount() == tags);

        String address = "";
        for (JsonObject ad : backend.db.where("addresses", "_uid", uid)) {
            // The last default address in row order wins; with no default, the expected text is
            // empty.
            address = ad.get("isdefault").getAsInt() == 1 ? ad.get("address").getAsString() : address;
        }
        String expected = address;
        until(() -> expected.equals(text(page, R.id.tv_addr)));

        int count = backend.db.where("cart", "_uid", uid).size();
        // An empty cart hides the badge; otherwise the badge shows the number of cart lines.
        until(() -> count == 0 ? badge(a).getVisibility() == View.GONE : ("" + count).equals(badge(a).getText().toString()));
    }

    @Test
    public void addToCartStoresTheChosenAttributeAndCountAndBuyNowOpensTheOrderWithThatLine() {
        newUser();
        GoodsInfoActivity a = goods(1001);
        assertEquals(View.GONE, badge(a).getVisibility());

        a.findViewById(R.id.btn_addcar).performClick();
        View dialog = typeDialog(a).getView();
        ((ViewGroup) dialog.findViewById(R.id.tg_tags)).getChildAt(1).performClick();
        assertEquals("¥429.0", text(dialog, R.id.tv_amount));
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("2", text(dialog, R.id.tv_count));
        dialog.findViewById(R.id.btn_commit).performClick();
        until(() -> "添加成功, 请到购物车查看".equals(ShadowToast.getTextOfLatestToast()));
        // The badge counts lines, not items, so one line of count 2 shows 1.
        until(() -> badge(a).getVisibility() == View.VISIBLE && "1".equals(badge(a).getText().toString()));
        List<TrolleyGoodsInfo> cart = cart();
        assertEquals(1, cart.size());
        assertEquals(10012L, cart.get(0).getAttrid());
        assertEquals(2L, cart.get(0).getCount());

        a.findViewById(R.id.btn_buy).performClick();
        // Buy now commits the dialog's current choice and starts MallOrderActivity.
        typeDialog(a).getView().findViewById(R.id.btn_commit).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        MallOrderActivity order = follow(a, MallOrderActivity.class);
        ListView lines = (ListView) order.findViewById(R.id.lv_goods);
        // The order list shows the store row first and then the goods line; the bar holds count 1
        // and 299.0, not the cart's line.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("车品优选旗舰店", text(row(lines, 0), R.id.tv_itemname));
        assertEquals("单镜头 32G", text(row(lines, 1), R.id.tv_content));
        View bar = (View) order.findViewById(R.id.btn_commit).getParent();
        assertEquals("1", text(bar, R.id.tv_count));
        assertEquals("￥ 299.0", text(bar, R.id.tv_amount));
    }

    @Test
    public void addingTheSameAttributeAgainRaisesItsCountAndAnotherAttributeAddsALine() {
        newUser();
        GoodsInfoActivity a = goods(1006);
        // Committing the same default choice twice keeps a single line, whose count goes from 1 to
        // 2.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.btn_addcar).performClick();
            typeDialog(a).getView().findViewById(R.id.btn_commit).performClick();
            int want = i + 1;
            until(() -> cart().size() == 1 && cart().get(0).getCount() == want);
        }
        // Two lines of goods 1001 with different attribute ids are each added as new lines, making
        // three in all.
        add(201, 1001, 10011, 1);
        add(201, 1001, 10012, 1);
        assertEquals(3, cart().size());
    }

    @Test
    public void buyWaitsForTheGoodsAndItsTypeDialogOutlivesARecreation() {
        newUser();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected in held instead of being run, so the goods cannot load
        // before the first buy tap.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class);
        intent.putExtra(GoodsInfoActivity.PARAM_GOODSID, 1001L);
        ActivityController<GoodsInfoActivity> c = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup();
        c.get().findViewById(R.id.btn_buy).performClick();
        settle(100);
        // Buy before the goods have loaded only toasts.
        assertEquals("正在获取商品信息", ShadowToast.getTextOfLatestToast());
        // The executor is restored first, and then the held tasks are run so the goods load.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : held) {
            r.run();
        }
        until(() -> text(c.get(), R.id.tv_goodsname).length() > 0);

        c.get().findViewById(R.id.btn_buy).performClick();
        typeDialog(c.get());
        // The dialog opened before recreate must still be found afterwards, showing the two
        // attributes of goods 1001.
        c.recreate();
        View dialog = typeDialog(c.get()).getView();
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.tg_tags)).getChildCount());
    }
}
