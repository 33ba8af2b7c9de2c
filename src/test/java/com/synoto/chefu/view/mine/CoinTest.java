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

    private TextView coin() {
        return (TextView) mine.findViewById(R.id.tv_coin);
    }

    @Test
    public void checkInAddsTenCoins() {
        newUser();
        mineTab();
        assertEquals("积分: 0", coin().getText().toString());
        mine.findViewById(R.id.btn_sign).performClick();
        until(() -> "积分: 10".equals(coin().getText().toString()));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondCheckInTheSameDayIsRefused() {
        newUser();
        mineTab();
        mine.findViewById(R.id.btn_sign).performClick();
        until(() -> "积分: 10".equals(coin().getText().toString()));
        mine.findViewById(R.id.btn_sign).performClick();
        until(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        settle(200);
        assertEquals("积分: 10", coin().getText().toString());
        assertEquals(1, backend.db.where("signs", "_uid", backend.db.find("users", "token",
                com.synoto.chefu.http.callback.LoginListener.getUserinfo().getToken()).get("id").getAsLong()).size());
    }

    @Test
    public void coinMallShowsCoinsGoodsAndTicketsAGoodsTapPaysUnpaidAndAllListsCheckIns() {
        newUser();
        mineTab();
        mine.findViewById(R.id.btn_sign).performClick();
        until(() -> "积分: 10".equals(coin().getText().toString()));

        MineCoinActivity coins = open(R.id.btn_coin, MineCoinActivity.class);
        assertEquals("10", ((TextView) coins.findViewById(R.id.tv_usercoin)).getText().toString());
        GridView goods = (GridView) coins.findViewById(R.id.gv_goods);
        GridView tickets = (GridView) coins.findViewById(R.id.gv_tickets);
        until(() -> goods.getAdapter().getCount() == 6 && tickets.getAdapter().getCount() == 3);
        assertEquals(1001, ((CoinItemInfo) goods.getAdapter().getItem(0)).getId());
        for (int i = 0; i < 3; i++) {
            assertEquals(1014 + i, ((CoinItemInfo) tickets.getAdapter().getItem(i)).getId());
        }

        goods.performItemClick(null, 0, 0);
        until(() -> ShadowLog.getLogsForTag("csl_test").stream().anyMatch(l -> l.msg.startsWith("失败 --")));

        TextView all = (TextView) coins.findViewById(R.id.btn_allcoin);
        assertEquals("全部", all.getText().toString());
        all.performClick();
        MineSignInfoActivity signs = follow(coins, MineSignInfoActivity.class);
        assertEquals("10", ((TextView) signs.findViewById(R.id.tv_usercoin)).getText().toString());
        ListView list = (ListView) signs.findViewById(R.id.lv_signdata);
        until(() -> list.getAdapter().getCount() == 1);
        String time = ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.startsWith("签到 20"));
        assertEquals("+10", ((TextView) row(list, 0).findViewById(R.id.tv_point)).getText().toString());
    }
}
