package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.synoto.chefu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web pages (WebMsgActivity): the agreement link of the Mine tab and the withdrawal rule link. */
@RunWith(RobolectricTestRunner.class)
public class WebMsgTest extends MineBase {

    private static void assertPage(Activity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void agreementAndRuleLinksOpenTheirPageWithTheirTitle() {
        assertPage(open(R.id.btn_agreement, WebMsgActivity.class), "用户协议",
                "http://api.app.example/Agreement/AgreeMentIndex");
        login();
        WithdrawalsActivity withdrawal = open(R.id.btn_withdrawal, WithdrawalsActivity.class);
        withdrawal.findViewById(R.id.btn_rule).performClick();
        assertPage(follow(withdrawal, WebMsgActivity.class), "提现规则", "http://api.company.example/withdrawal/rule");
    }
}
