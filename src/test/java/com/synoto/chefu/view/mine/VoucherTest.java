/*
 * Tests the voucher screen of the seed user with _uid 1. Its three tabs are compared with counts
 * that held computes from the backend's vouchers table. One test checks that the tab titles carry
 * those counts, the first tab lists every usable voucher, and a scroll to the end reports no more
 * data. The other selects each tab in turn and checks every row's status and state label.
 */
package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.VoucherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The vouchers (VoucherActivity) of the seed's ready user, opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest extends MineBase {

    /** The ready user's vouchers the server holds with that item status (1 usable, 3 used, 4 expired). */
    private int held(int status) {
        // Counts the _uid 1 rows whose status equals the argument. For stored statuses 1, 1 and 3,
        // held(1) is 2 and held(4) is 0.
        int n = 0;
        for (JsonObject v : backend.db.where("vouchers", "_uid", 1)) {
            n += v.get("status").getAsInt() == status ? 1 : 0;
        }
        return n;
    }

    @Test
    public void threeTabsWithCountsEachPaged() {
        login();
        VoucherActivity vouchers = open(R.id.btn_voucher, VoucherActivity.class);
        TabLayout tabs = (TabLayout) vouchers.findViewById(R.id.tl_tbLayout);
        ListView list = (ListView) vouchers.findViewById(R.id.lv_store);
        // The last tab's title gaining its count shows the counts have arrived before the titles
        // are compared.
        until(() -> tabs.getTabAt(2).getText().toString().startsWith("已过期("));
        // Every status is present in the seed, so each tab is non-empty and item 0 exists in the
        // loop of the other test.
        assertTrue(held(1) > 0 && held(3) > 0 && held(4) > 0);
        assertEquals("未使用(" + held(1) + ")", tabs.getTabAt(0).getText().toString());
        assertEquals("已使用(" + held(3) + ")", tabs.getTabAt(1).getText().toString());
        assertEquals("已过期(" + held(4) + ")", tabs.getTabAt(2).getText().toString());
        until(() -> list.getAdapter().getCount() == held(1));

        scrollToEnd(list);
        until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(held(1), list.getAdapter().getCount());
    }

    /** The tabs ask for status 1, 7 and 99; the server answers items of status 1, 3 and 4. */
    @Test
    public void eachTabListsTheVouchersOfItsMappedStatus() {
        login();
        VoucherActivity vouchers = open(R.id.btn_voucher, VoucherActivity.class);
        TabLayout tabs = (TabLayout) vouchers.findViewById(R.id.tl_tbLayout);
        ListView list = (ListView) vouchers.findViewById(R.id.lv_store);
        int[] statuses = {1, 3, 4};
        String[] states = {"到店使用", "已使用", "已过期"};
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            int status = statuses[tab];
            // Checking item 0's status stops the previous tab's rows from passing when two tabs
            // happen to have equal counts.
            until(() -> list.getAdapter().getCount() == held(status)
                    && ((VoucherInfo) list.getAdapter().getItem(0)).getStatus() == status);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                assertEquals(status, ((VoucherInfo) list.getAdapter().getItem(i)).getStatus());
                // Each tab's rows carry one state label: 到店使用, 已使用 or 已过期 for tabs 0, 1 and 2.
                assertEquals(states[tab], text(row(list, i), R.id.tv_state));
            }
        }
    }
}
