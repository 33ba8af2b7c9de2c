/*
 * Exercises PayChoseDialog opened from OrderInfoActivity's pay button: the amount and coin texts,
 * a voucher chosen through PayVoucherDialog, coin capping, and the Alipay, WeChat and CCB options.
 * openPay dismisses any sheet left from an earlier opening before it presses pay, so each call
 * returns the sheet that click opened. record wraps the sheet's OnPayListener so a test sees
 * success or failure while the detail screen still gets the same call. Tests that log in as the
 * seed user cancel their order in finally, which gives the voucher back for other tests.
 */
package com.synoto.chefu.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.bean.VoucherInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** PayChoseDialog from the order detail: coins, vouchers and the three ways to pay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends OrderBase {

    /** The pay sheet, opened afresh from the detail's pay button. */
    private static PayChoseDialog openPay(OrderInfoActivity a) {
        // Sheets left from earlier openings are dismissed so that the one returned is the one this
        // click opens.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PayChoseDialog) {
                ((PayChoseDialog) f).dismiss();
            }
        }
        // Lets the dismissals finish before the pay button is pressed.
        settle(100);
        a.findViewById(R.id.btn_commit).performClick();
        return dialog(a, PayChoseDialog.class);
    }

    /** Notes what the sheet tells the detail, which it still tells. */
    private static String[] record(PayChoseDialog d) {
        // A one-slot array lets the anonymous listener write a result the test reads later; it
        // stays null until the sheet reports.
        final String[] result = new String[1];
        // The listener already set is kept and called after the note is made, so the detail screen
        // still updates as it would without the wrapper.
        final PayChoseDialog.OnPayListener app = d.getPayListener();
        d.setPayListener(new PayChoseDialog.OnPayListener() {
            @Override
            public void onPaySuccess() {
                result[0] = "paid";
                app.onPaySuccess();
            }

            @Override
            public void onPayFail() {
                result[0] = "unpaid";
                app.onPayFail();
            }
        });
        return result;
    }

    /**
     * setChecked fires the box's change listener just as a tap would.
     */
    private static void check(PayChoseDialog d, int id) {
        ((CheckBox) d.getView().findViewById(id)).setChecked(true);
    }

    /** The ready user's washing voucher (10 off at stores 1, 2, 3, 8) pays a 10 yuan booking. */
    @Test
    public void paySheetShowsAmountAndCoinsAndAVoucherChosenPaysInFull() throws Exception {
        login();
        // A 10 yuan order, the voucher's face value, so the voucher alone can cover it.
        long id = storeOrder(10);
        try {
            OrderInfoActivity a = detail(id);
            PayChoseDialog d = openPay(a);
            UserInfo user = LoginListener.getUserinfo();
            // Here the amount has a space after ￥, unlike on the refund screen.
            assertEquals("￥ 10.0", text(d.getView(), R.id.tv_amount));
            assertEquals("您当前可用" + user.getIntegral() + "积分\n(100积分可兑换1.0元)", text(d.getView(), R.id.tv_ratiocny));
            d.getView().findViewById(R.id.btn_commit).performClick();
            // Commit with no pay method ticked ends in this toast.
            assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

            d.getView().findViewById(R.id.btn_chosevoucher).performClick();
            PayVoucherDialog v = dialog(a, PayVoucherDialog.class);
            ListView list = (ListView) v.getView().findViewById(R.id.lv_voucher);
            until(() -> list.getAdapter().getCount() > 0);
            // Only this voucher fits: CF2405000001 needs 100, CF2405000002 is for store 202.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("CF2405000003", ((VoucherInfo) list.getAdapter().getItem(0)).getCode());
            // The only row is clicked to pick that voucher.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            v.getView().findViewById(R.id.btn_back).performClick();
            settle(100);
            CheckBox coupons = (CheckBox) d.getView().findViewById(R.id.cb_usecoupons);
            // Coming back from the list ticks the coupon box and labels it with the voucher's
            // name.
            assertTrue(coupons.isChecked());
            assertEquals("洗车10元抵用券", coupons.getText().toString());

            check(d, R.id.cb_pay_alpay);
            d.getView().findViewById(R.id.btn_commit).performClick();
            // Alipay is ticked, yet the order gets paid: the voucher covers all 10, while the last
            // test shows that Alipay itself leaves an order unpaid.
            until(() -> "已预约, 请前往门店维修".equals(text(a, R.id.tv_orderstate)));
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            assertEquals(7, order(id).getOrderStatus());
            // The backend stores the voucher code with the paid order.
            assertEquals("CF2405000003", order(id).getVoucheCode());
        } finally {
            // A booking can be cancelled, which gives the voucher back for other tests.
            call(cb -> CFHttp.getApi().cancelOrder(id, 8, 6, cb));
        }
    }

    /** A voucher picked and then unticked is not sent: the order is left to pay in full. */
    @Test
    public void anUntickedVoucherIsNotSpent() throws Exception {
        login();
        long id = storeOrder(10);
        try {
            OrderInfoActivity a = detail(id);
            PayChoseDialog d = openPay(a);
            String[] result = record(d);
            d.getView().findViewById(R.id.btn_chosevoucher).performClick();
            PayVoucherDialog v = dialog(a, PayVoucherDialog.class);
            ListView list = (ListView) v.getView().findViewById(R.id.lv_voucher);
            until(() -> list.getAdapter().getCount() > 0);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            v.getView().findViewById(R.id.btn_back).performClick();
            settle(100);
            ((CheckBox) d.getView().findViewById(R.id.cb_usecoupons)).setChecked(false);
            check(d, R.id.cb_pay_alpay);
            d.getView().findViewById(R.id.btn_commit).performClick();
            // result stays null until the sheet reports either way.
            until(() -> result[0] != null);
            // With the voucher unticked the full 10 goes to Alipay, which fails here.
            assertEquals("unpaid", result[0]);
            assertEquals(1, order(id).getOrderStatus());
            // The voucher's stored status is still 1, so unticking kept it out of the request.
            assertEquals(1, backend.db.find("vouchers", "code", "CF2405000003").get("status").getAsInt());
        } finally {
            call(cb -> CFHttp.getApi().cancelOrder(id, 8, 6, cb));
        }
    }

    /** The pay sheet and its voucher list come back with the screen (a rotation) and still know the order. */
    @Test
    public void paySheetAndVoucherListAreRecreatedWithTheirOrder() throws Exception {
        newUser();
        // A new user is expected to have no voucher for this order, so the list should end on its
        // empty hint.
        long id = storeOrder(25);
        ActivityController<OrderInfoActivity> c = detailController(id);
        openPay(c.get()).getView().findViewById(R.id.btn_chosevoucher).performClick();
        dialog(c.get(), PayVoucherDialog.class);
        // recreate destroys and rebuilds the activity with saved state, as a rotation does; both
        // dialogs must come back through the fragment manager and rebuild their content.
        c.recreate();
        OrderInfoActivity a = c.get();
        assertEquals("￥ 25.0", text(dialog(a, PayChoseDialog.class).getView(), R.id.tv_amount));
        View hint = dialog(a, PayVoucherDialog.class).getView().findViewById(R.id.iv_novoucher);
        until(() -> hint.getVisibility() == View.VISIBLE);
    }

    @Test
    public void coinsAreCappedAtWhatTheOrderTakes() throws Exception {
        newUser();
        // 0.5 yuan at 100 coins per yuan caps the coins at 50.
        OrderInfoActivity a = detail(storeOrder(0.5));
        PayChoseDialog d = openPay(a);
        EditText coins = (EditText) d.getView().findViewById(R.id.et_usecoin);
        check(d, R.id.cb_usecoin);
        assertTrue(coins.isEnabled());
        // A lone dot stays as typed; it is neither rejected nor cleared.
        coins.setText(".");
        assertEquals(".", coins.getText().toString());
        coins.setText("30");
        assertEquals("30", coins.getText().toString());
        coins.setText("80");
        // 80 is over the cap of 50, so the field is rewritten to 50.0, formatted as a double, and
        // a toast states the cap.
        assertEquals("50.0", coins.getText().toString());
        assertEquals("当前订单最多只需要50.0积分", ShadowToast.getTextOfLatestToast());
        ((CheckBox) d.getView().findViewById(R.id.cb_usecoin)).setChecked(false);
        // Unticking the box empties the field.
        assertEquals("", coins.getText().toString());
    }

    /** The day's check-in gives a new user 10 coins: enough for a 0.1 yuan order. */
    @Test
    public void coinsCoveringTheTotalPayTheOrder() throws Exception {
        newUser();
        call(cb -> CFHttp.getApi().userSign(cb));
        // A 0.1 yuan mall order is exactly 10 coins at 100 per yuan.
        long id = mallOrder(0.1, 0);
        OrderInfoActivity a = detail(id);
        PayChoseDialog d = openPay(a);
        check(d, R.id.cb_usecoin);
        ((EditText) d.getView().findViewById(R.id.et_usecoin)).setText("10");
        // Nothing is left to pay, so the missing WeChat app does not matter.
        check(d, R.id.cb_pay_wx);
        d.getView().findViewById(R.id.btn_commit).performClick();
        until(() -> "待收货".equals(text(a, R.id.tv_orderstate)));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A paid mall order is stored as status 2, with the 10 coins recorded as used.
        assertEquals(2, order(id).getOrderStatus());
        assertEquals(10, order(id).getUseIntegral());
    }

    @Test
    public void alipayWechatAndCcbLeaveTheOrderUnpaid() throws Exception {
        newUser();
        long id = storeOrder(25);
        OrderInfoActivity a = detail(id);

        // Alipay's SDK answers a status other than 9000; the code toasts its own text for it.
        PayChoseDialog d = openPay(a);
        String[] result = record(d);
        check(d, R.id.cb_pay_alpay);
        d.getView().findViewById(R.id.btn_commit).performClick();
        until(() -> result[0] != null);
        assertEquals("unpaid", result[0]);
        // Any of the sheet's failure texts is accepted, whichever one the returned status maps to.
        assertTrue(Arrays.asList("支付失败", "订单重复请求", "取消支付", "连接错误", "支付结果未知", "支付错误")
                .contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, order(id).getOrderStatus());

        // A fresh sheet for each method, since openPay dismisses the old one.
        d = openPay(a);
        check(d, R.id.cb_pay_wx);
        d.getView().findViewById(R.id.btn_commit).performClick();
        // For WeChat the test waits on the toast alone; it records no listener result.
        until(() -> "还未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, order(id).getOrderStatus());

        d = openPay(a);
        String[] ccb = record(d);
        check(d, R.id.cb_pay_jh);
        d.getView().findViewById(R.id.btn_commit).performClick();
        until(() -> ccb[0] != null);
        assertEquals("unpaid", ccb[0]);
        assertEquals(1, order(id).getOrderStatus());
        // After three failed attempts the detail still shows the unpaid state.
        assertEquals("等待付款", text(a, R.id.tv_orderstate));
    }
}
