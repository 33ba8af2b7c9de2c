/*
 * Robolectric tests of the order detail screen opened with OrderBase's detail helpers. They
 * compare its store, goods lines, totals, check code and status with the server's copy of the
 * order, and follow the pay countdown and the copy and dial actions. They also check the block on
 * paying a timed-out seed order and cancelling through the cancel sheet, including after the
 * screen is recreated. Further tests check that the countdown thread stops on payment and on
 * destroy, and that confirming receipt works. Each test reads the order back from the server with
 * order().
 */
package com.synoto.chefu.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** OrderInfoActivity: the order, its pay countdown and deadline, cancel and receipt. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest extends OrderBase {

    @Test
    public void detailShowsStoreLinesTotalsCheckCodeAndPayCountdown() throws Exception {
        newUser();
        // A mall order of one item at 35 with a courier fee of 8.
        long id = mallOrder(35, 8);
        OrderInfoActivity a = detail(id);
        assertEquals("途安保养配件专营店", text(a, R.id.tv_store_name));
        assertEquals(order(id).getOrderTime(), text(a, R.id.tv_createtime));
        // The goods lines come first and have a tv_price of their own.
        View waiter = a.findViewById(R.id.tv_waiter);
        ViewGroup box = (ViewGroup) waiter.getParent();
        // The row right after the waiter view is the total row: 35 + 8 = 43.0, also shown as the
        // amount.
        assertEquals("43.0", text(box.getChildAt(box.indexOfChild(waiter) + 1), R.id.tv_price));
        assertEquals("8.0", text(a, R.id.tv_sendPrice));
        assertEquals("￥43.0", text(a, R.id.tv_amount));
        assertEquals(order(id).getCheckCode(), text(a, R.id.tv_serverid));
        // The check code shown is the server's and is six characters long.
        assertEquals(6, text(a, R.id.tv_serverid).length());
        LinearLayout lines = (LinearLayout) a.findViewById(R.id.ll_goods);
        assertEquals(1, lines.getChildCount());
        assertEquals("原厂规格机油滤清器", text(lines.getChildAt(0), R.id.tv_title));
        assertEquals("￥35.0 * 1", text(lines.getChildAt(0), R.id.tv_price));
        assertEquals("等待付款", text(a, R.id.tv_orderstate));
        // The pattern accepts 29 or 30 minutes, so a minute boundary passed between creating the
        // order and the countdown's tick does not fail the test.
        until(() -> text(a, R.id.tv_maxtime).matches("剩余  0天0小时(29|30)分钟"));

        a.findViewById(R.id.tv_copy_orderid).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the order id on the clipboard.
        assertEquals("" + id, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_waiter).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the waiter view starts the dialer with the store's phone number.
        assertEquals("tel:" + order(id).getStoreTel(), dial.getDataString());
    }

    /** Seed order 90003 of the ready user is past its pay deadline. */
    @Test
    public void aTimedOutOrderIsBlockedFromPayment() throws Exception {
        login();
        OrderInfoActivity a = detail(90003);
        // The countdown text switches to the timed-out text for this overdue order.
        until(() -> "订单超时".equals(text(a, R.id.tv_maxtime)));
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("订单已超时", ShadowToast.getTextOfLatestToast());
        settle(100);
        // Tapping pay only raises a toast: no payment dialog is among the screen's fragments.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            assertTrue(!(f instanceof PayChoseDialog));
        }
        // The server refuses the payment too, and the order keeps status 1.
        JSONObject pay = call(cb -> CFHttp.getApi().pay(90003, 0, "", 1, 1, 0, 258, cb));
        assertEquals("订单已超时", pay.getString("msg"));
        assertEquals(1, order(90003).getOrderStatus());
    }

    @Test
    public void cancelWithAReasonClosesTheDetail() throws Exception {
        newUser();
        long id = storeOrder(25);
        OrderInfoActivity a = detail(id);
        a.findViewById(R.id.btn_cancel).performClick();
        View sheet = dialog(a, OrderCancelDialog.class).getView();
        ((RadioButton) sheet.findViewById(R.id.rb_2)).setChecked(true);
        sheet.findViewById(R.id.btn_commit).performClick();
        until(a::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Status 8 is the cancelled order.
        assertEquals(8, order(id).getOrderStatus());
        assertEquals(2, backend.db.find("orders", "OrderID", id).get("_canceltype").getAsInt());
    }

    /** The sheet comes back with the screen (a rotation): its cancel still takes the order and closes the detail. */
    @Test
    public void aCancelSheetRecreatedWithTheScreenCancelsItsOrder() throws Exception {
        newUser();
        long id = storeOrder(25);
        ActivityController<OrderInfoActivity> c = detailController(id);
        c.get().findViewById(R.id.btn_cancel).performClick();
        dialog(c.get(), OrderCancelDialog.class);
        // Recreating rebuilds the screen and its restored fragments, including the sheet, and the
        // restored sheet's commit must still cancel this order.
        c.recreate();
        OrderInfoActivity a = c.get();
        dialog(a, OrderCancelDialog.class).getView().findViewById(R.id.btn_commit).performClick();
        until(a::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(8, order(id).getOrderStatus());
    }

    /** The pay countdown ends when a reload finds the order paid, and when the page closes. */
    @Test
    public void theCountdownEndsOnceTheOrderIsPaidAndWhenThePageCloses() throws Exception {
        newUser();
        // The check-in's coins pay the 0.1 order, the 10 and 0.1 passed to pay.
        call(cb -> CFHttp.getApi().userSign(cb));
        long id = storeOrder(0.1);
        OrderInfoActivity a = detail(id);
        until(() -> text(a, R.id.tv_maxtime).startsWith("剩余"));
        // The running countdown thread is kept so it can be checked after the reload shows the
        // order paid.
        Thread countdown = a.timeThread;
        call(cb -> CFHttp.getApi().pay(id, 0, "", 1, 1, 10, 0.1, cb));
        // The detail is reloaded directly so the screen sees the payment.
        a.initOrderInfo();
        until(() -> "已预约, 请前往门店维修".equals(text(a, R.id.tv_orderstate)));
        // The thread gets up to three seconds to end before it is checked.
        countdown.join(3000);
        assertFalse(countdown.isAlive());

        ActivityController<OrderInfoActivity> c = detailController(storeOrder(25));
        until(() -> c.get().timeThread != null);
        countdown = c.get().timeThread;
        // Destroying the screen of a second, unpaid order must also stop its countdown.
        c.pause().stop().destroy();
        countdown.join(3000);
        assertFalse(countdown.isAlive());
    }

    @Test
    public void confirmReceiptMovesTheOrderToReview() throws Exception {
        newUser();
        long id = paidMallOrder();
        OrderInfoActivity a = detail(id);
        assertEquals("待收货", text(a, R.id.tv_orderstate));
        // The review button stays hidden until receipt is confirmed.
        assertEquals(View.GONE, a.findViewById(R.id.btn_comm).getVisibility());
        a.findViewById(R.id.btn_receive).performClick();
        until(() -> "待评价".equals(text(a, R.id.tv_orderstate)));
        assertEquals("收货成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_comm).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_receive).getVisibility());
        // Receipt from the detail also leaves the order at status 99.
        assertEquals(99, order(id).getOrderStatus());
    }
}
