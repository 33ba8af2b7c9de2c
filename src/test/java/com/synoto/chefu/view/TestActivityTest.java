/*
 * Builds TestActivity, taps its test-pay button and reads the log under TestActivity.TAG: a line
 * starting with the failure prefix must appear, and no line may start with the success prefix.
 */
package com.synoto.chefu.view;

import static org.junit.Assert.assertTrue;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** TestActivity, the CCB test screen: its button pays through the CCB stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends AppTest {

    @Test
    public void ccbTestPayIsAnsweredUnpaid() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.btn_testPay).performClick();
        // The pay answer is logged after the click returns, so the failure line is waited for; the
        // success check only means something once that answer is in.
        until(() -> ShadowLog.getLogsForTag(TestActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("失败 --")));
        assertTrue(ShadowLog.getLogsForTag(TestActivity.TAG).stream().noneMatch(l -> l.msg.startsWith("成功")));
    }
}
