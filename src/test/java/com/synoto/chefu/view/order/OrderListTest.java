/*
 * Drives OrderActivity under Robolectric: orders are seeded on the backend first, then the screen
 * is opened either from MainActivity's profile tab or directly with a PARAM_HOME page. The tests
 * poll with until on the tab titles and on the list adapter's count. The private helpers read the
 * tab strip as one space-separated string and read a row's state text and button visibility, so
 * each assertion compares whole tab titles, counts included. The second test fires the list's own
 * scroll listener, reached by reflection, to page. It then cancels an order through
 * OrderCancelDialog and fetches the counts again.
 */
package com.synoto.chefu.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.view.MainActivity;
import com.synoto.chefu.view.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** OrderActivity: the tabs with their counts, the list of each tab, its paging and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends OrderBase {

    /**
     * Joins every tab's text in order with single spaces and trims the last one; two tabs 全部(3)
     * and 预约(1) give "全部(3) 预约(1)", so a change in any label or count fails the comparison.
     */
    private static String tabs(OrderActivity a) {
        TabLayout tl = (TabLayout) a.findViewById(R.id.tl_tbLayout);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tl.getTabCount(); i++) {
            s.append(tl.getTabAt(i).getText()).append(' ');
        }
        return s.toString().trim();
    }

    private static String state(View row) {
        return text(row, R.id.tv_orderstate);
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both read as hidden; a row without the id
     * throws, because findViewById gives null.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myOrdersShowsTheTabsWithCountsAndEachStatusWithItsButtons() throws Exception {
        newUser();
        long paid = paidMallOrder();
        // Three orders are made in this order, so newestFirst below is the reverse of creation.
        long booked = storeOrder(0);
        long unpaid = storeOrder(25);

        MainActivity main = startMain();
        // Index 4 of the main tabs is expected to be MineFragment; its order button is what starts
        // OrderActivity.
        tab(main, 4, MineFragment.class).getView().findViewById(R.id.btn_order).performClick();
        OrderActivity a = follow(main, OrderActivity.class);
        // The counts load apart from the list, so the tabs are polled: three orders in all, one
        // each under 预约, 待付款 and 待收货.
        until(() -> tabs(a).equals("全部(3) 预约(1) 待付款(1) 待收货(1) 待评价(0) 退货/售后(0)"));

        ListView list = (ListView) a.findViewById(R.id.lv_store);
        until(() -> list.getAdapter().getCount() == 3);
        long[] newestFirst = {unpaid, booked, paid};
        for (int i = 0; i < 3; i++) {
            assertEquals(newestFirst[i], ((OrderInfo) list.getAdapter().getItem(i)).getOrderID());
        }
        View r = row(list, 0);
        assertEquals("等待付款", state(r));
        assertTrue(shown(r, R.id.btn_pay) && shown(r, R.id.btn_cancel) && !shown(r, R.id.btn_receive));
        r = row(list, 1);
        assertEquals("预约", state(r));
        assertTrue(shown(r, R.id.btn_cancel) && !shown(r, R.id.btn_pay));
        r = row(list, 2);
        assertEquals("待收货", state(r));
        assertTrue(shown(r, R.id.btn_receive) && !shown(r, R.id.btn_cancel));
        assertEquals("原厂规格机油滤清器", text(r, R.id.tv_goodname));

        // 待收货 lists the paid order alone; a tap opens its detail.
        ((TabLayout) a.findViewById(R.id.tl_tbLayout)).getTabAt(3).select();
        // Both the count and the single id are checked, because a list still holding only one
        // stale row would pass on the count alone.
        until(() -> list.getAdapter().getCount() == 1 && ((OrderInfo) list.getAdapter().getItem(0)).getOrderID() == paid);
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = next(a, OrderInfoActivity.class);
        // The detail screen takes the id as a string extra, hence the concatenation with an empty
        // string.
        assertEquals("" + paid, next.getStringExtra(OrderInfoActivity.PARAM_ORDERID));
    }

    /** 待付款 as checkout opens it after several orders: pages of 10, a cancel, the counts again. */
    @Test
    public void countsFollowTheStatusAndTheListPagesAndFollowsACancel() throws Exception {
        newUser();
        // Eleven unpaid orders at 25 to 35 plus one at 0 give 12 in all: 11 awaiting payment and 1
        // booking.
        for (int i = 0; i < 11; i++) {
            storeOrder(25 + i);
        }
        storeOrder(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        // PAGE_NEEDPAY opens the screen on the 待付款 tab, so its list draws only from the 11 unpaid
        // orders.
        intent.putExtra(OrderActivity.PARAM_HOME, OrderActivity.PAGE_NEEDPAY);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        until(() -> tabs(a).startsWith("全部(12) 预约(1) 待付款(11) 待收货(0)"));
        ListView list = (ListView) a.findViewById(R.id.lv_store);
        until(() -> list.getAdapter().getCount() == 10);

        // Scrolled to the last row and stopped: the next page, then nothing more.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
        list.setSelection(9);
        // Lays out rows so that the selected last row counts as visible when the listener checks
        // the position.
        shadowOf(list).populateItems();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the one order left: 10 + 1 = 11.
        until(() -> list.getAdapter().getCount() == 11);
        list.setSelection(10);
        shadowOf(list).populateItems();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A third request finds nothing, which shows only as this toast; the count stays at 11.
        until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

        // Cancel the newest from its row: the list reloads without it.
        list.setSelection(0);
        // Row 0 is the newest unpaid order, since the list is newest first.
        long newest = ((OrderInfo) list.getAdapter().getItem(0)).getOrderID();
        row(list, 0).findViewById(R.id.btn_cancel).performClick();
        dialog(a, OrderCancelDialog.class).getView().findViewById(R.id.btn_commit).performClick();
        until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // 11 less the cancelled one leaves 10, and no row may still carry its id.
        until(() -> list.getAdapter().getCount() == 10);
        for (int i = 0; i < 10; i++) {
            assertFalse(((OrderInfo) list.getAdapter().getItem(i)).getOrderID() == newest);
        }
        assertEquals(8, order(newest).getOrderStatus());

        // The counts, fetched again, replace the old ones.
        a.refreshOrderCount();
        // After refreshOrderCount the total and 待付款 each drop by one: 12 to 11 and 11 to 10.
        until(() -> tabs(a).startsWith("全部(11) 预约(1) 待付款(10) 待收货(0)"));
    }
}
