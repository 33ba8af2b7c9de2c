/*
 * Robolectric tests that drive the withdrawal screen opened from the Mine tab against the backend
 * replacement. userWithBalance registers and logs in a fresh user after writing a balance straight
 * into that user's backend record, and withdraw fills the account and amount fields and taps
 * commit. The tests then check the latest toast, whether the screen finished, and the balance left
 * in that same record. The last test follows the agreement and rule links to the web page screen
 * and checks each page's title and loaded URL.
 */
package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.synoto.chefu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Withdrawal (WithdrawalsActivity) and its rule page, opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest extends MineBase {

    /** A fresh user whose account holds that balance, logged in. */
    private JsonObject userWithBalance(double balance) {
        String phone = register("123456", "");
        JsonObject user = backend.db.find("users", "mobilephone", phone);
        // The balance is written into the backend record before the screen opens, so the screen
        // reads it when it loads.
        user.addProperty("balance", balance);
        login(phone, "123456");
        return user;
    }

    private static void withdraw(WithdrawalsActivity screen, String account, String amount) {
        // Clearing earlier toasts means each check sees only what this tap raises; the assertNull
        // after the second screen's tap depends on it.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_alpayid)).setText(account);
        ((EditText) screen.findViewById(R.id.et_money)).setText(amount);
        screen.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void aValidAmountAndAccountSaveAndFinish() {
        JsonObject user = userWithBalance(250);
        WithdrawalsActivity screen = open(R.id.btn_withdrawal, WithdrawalsActivity.class);
        // A balance of 250 shows a maximum of 200, the balance rounded down to a hundred.
        assertEquals("200", text(screen, R.id.tv_moneymax));
        withdraw(screen, "pay@example.com", "150");
        until(screen::isFinishing);
        assertEquals("请求成功, 请留意账户情况", ShadowToast.getTextOfLatestToast());
        // The returned object is the stored record itself, so it shows the server's deduction: 250
        // - 150 = 100.
        assertEquals(100, user.get("balance").getAsDouble(), 0.001);
    }

    /**
     * The code refuses empty fields and an amount over the balance (rounded down to a hundred); the
     * server refuses an amount over the balance it holds, which a screen opened before an earlier
     * withdrawal still allows, and its msg shows.
     */
    @Test
    public void emptyFieldsAndAnAmountOverTheBalanceAreRefused() {
        JsonObject user = userWithBalance(150);
        WithdrawalsActivity screen = open(R.id.btn_withdrawal, WithdrawalsActivity.class);
        withdraw(screen, "pay@example.com", "");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "", "100");
        assertEquals("请输入应用宝账户", ShadowToast.getTextOfLatestToast());
        // With a balance of 150 the limit is 100, so 101 is refused on the screen before anything
        // is sent.
        withdraw(screen, "pay@example.com", "101");
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        settle(200);
        assertFalse(screen.isFinishing());
        assertEquals(150, user.get("balance").getAsDouble(), 0.001);

        // The second screen opens while the balance is still 150, so it also allows 100 after the
        // first screen spends it.
        WithdrawalsActivity second = open(R.id.btn_withdrawal, WithdrawalsActivity.class);
        withdraw(screen, "pay@example.com", "100");
        until(screen::isFinishing);
        withdraw(second, "pay@example.com", "100");
        // No toast right after the tap means the refusal comes from the server's answer, not from
        // a local check.
        assertNull(ShadowToast.getTextOfLatestToast());
        until(() -> "账户余额不足".equals(ShadowToast.getTextOfLatestToast()));
        settle(200);
        assertFalse(second.isFinishing());
        // Only the first withdrawal of 100 went through: 150 - 100 = 50.
        assertEquals(50, user.get("balance").getAsDouble(), 0.001);
    }

    /** Web pages (WebMsgActivity): the Mine tab's agreement link and the withdrawal rule link. */
    @Test
    public void agreementAndRuleLinksOpenTheirPageWithTheirTitle() {
        assertPage(open(R.id.btn_agreement, WebMsgActivity.class), "用户协议", "http://api.app.example/Agreement/AgreeMentIndex");
        // The rule link sits on the withdrawal screen, which needs a logged-in user, so one is
        // made here.
        userWithBalance(0);
        WithdrawalsActivity withdrawal = open(R.id.btn_withdrawal, WithdrawalsActivity.class);
        withdrawal.findViewById(R.id.btn_rule).performClick();
        assertPage(follow(withdrawal, WebMsgActivity.class), "提现规则", "http://api.company.example/withdrawal/rule");
    }

    private static void assertPage(WebMsgActivity page, String title, String url) {
        assertEquals(title, text(page, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }
}
