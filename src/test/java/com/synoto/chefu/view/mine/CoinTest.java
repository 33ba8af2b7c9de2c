/*
 * Drives the coin features through the UI for a freshly registered user. The private checkIn
 * helper taps check-in on the Mine tab and confirms the balance goes from 0 to 10 with a success
 * toast, so both tests start from that state. One test taps check-in again and checks the refusal
 * toast, the unchanged balance and the server's signs table. The other opens the coin mall from
 * there and checks its grids, a tap on a good, and the check-in history behind the 全部 button.
 */
package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.CoinItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Coins: MineFragment's daily check-in, the coin mall (MineCoinActivity) and the check-ins. */
@RunWith(RobolectricTestRunner.class)
public class CoinTest extends MineBase {

    /** MineFragment's check-in for a fresh user, whose coins go from 0 to 10. */
    private String checkIn() {
        String phone = newUser();
        mineTab();
        assertEquals("积分: 0", text(mine, R.id.tv_coin));
        mine.findViewById(R.id.btn_sign).performClick();
        // Checked through until rather than straight after the click, because the new balance
        // appears only after the click has been handled.
        until(() -> "积分: 10".equals(text(mine, R.id.tv_coin)));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        return phone;
    }

    @Test
    public void aSecondCheckInTheSameDayIsRefused() {
        String phone = checkIn();
        mine.findViewById(R.id.btn_sign).performClick();
        until(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        // The pause gives any late update time to show, so the unchanged 10 below cannot pass just
        // because it was read too early.
        settle(200);
        assertEquals("积分: 10", text(mine, R.id.tv_coin));
        // The user's id is looked up by phone number in the backend. Exactly one signs row for
        // that id proves the refused second tap stored nothing.
        long uid = backend.db.find("users", "mobilephone", phone).get("id").getAsLong();
        assertEquals(1, backend.db.where("signs", "_uid", uid).size());
    }

    @Test
    public void checkInAddsCoinsAndTheCoinMallShowsThemGoodsPayUnpaidAndAllListsCheckIns() {
        checkIn();
        MineCoinActivity coins = open(R.id.btn_coin, MineCoinActivity.class);
        assertEquals("10", text(coins, R.id.tv_usercoin));
        GridView goods = (GridView) coins.findViewById(R.id.gv_goods);
        GridView tickets = (GridView) coins.findViewById(R.id.gv_tickets);
        // The goods grid must reach 6 entries and the tickets grid 3. The first good has id 1001,
        // and the tickets carry consecutive ids 1014, 1015 and 1016, since i runs 0 to 2 in 1014 +
        // i.
        until(() -> goods.getAdapter().getCount() == 6 && tickets.getAdapter().getCount() == 3);
        assertEquals(1001, ((CoinItemInfo) goods.getAdapter().getItem(0)).getId());
        for (int i = 0; i < 3; i++) {
            assertEquals(1014 + i, ((CoinItemInfo) tickets.getAdapter().getItem(i)).getId());
        }

        // The tap on the first good passes a null view. It is expected to write a message
        // beginning with 失败 -- under the csl_test log tag.
        goods.performItemClick(null, 0, 0);
        until(() -> ShadowLog.getLogsForTag("csl_test").stream().anyMatch(l -> l.msg.startsWith("失败 --")));

        TextView all = (TextView) coins.findViewById(R.id.btn_allcoin);
        assertEquals("全部", all.getText().toString());
        all.performClick();
        MineSignInfoActivity signs = follow(coins, MineSignInfoActivity.class);
        assertEquals("10", text(signs, R.id.tv_usercoin));
        ListView list = (ListView) signs.findViewById(R.id.lv_signdata);
        until(() -> list.getAdapter().getCount() == 1);
        // The time text must start with 签到 20, so a year beginning with 20 follows the label. The
        // point column must show +10, matching the single check-in.
        String time = text(row(list, 0), R.id.tv_time);
        assertTrue(time, time.startsWith("签到 20"));
        assertEquals("+10", text(row(list, 0), R.id.tv_point));
    }
}
