/*
 * Opens the pickup address screen with an explicit Intent and checks both ways out of it. Commit
 * finishes with RES_SUCCESS and a CarAddrInfo under the extra "result" built from the three
 * fields. The back button finishes with RES_CANCEL.
 */
package com.synoto.chefu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CarAddrInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy pickup address screen, started by its Intent as the booking screens would. */
@RunWith(RobolectricTestRunner.class)
public class CarAddrActivityTest extends AppTest {

    /**
     * Each call builds a new activity through setup, so the two halves of the test do not share
     * state.
     */
    private static CarAddrActivity open() {
        return Robolectric.buildActivity(CarAddrActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarAddrActivity.class)).setup().get();
    }

    @Test
    public void returnsTheEnteredAddressOrACancel() {
        CarAddrActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_user)).setText("赵六");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000008");
        ((EditText) activity.findViewById(R.id.et_addr)).setText("文三路2号");
        activity.findViewById(R.id.btn_commit).performClick();
        assertTrue(activity.isFinishing());
        // The result code and intent are read from the shadow, because nobody is there to receive
        // onActivityResult.
        assertEquals(CarAddrActivity.RES_SUCCESS, shadowOf(activity).getResultCode());
        CarAddrInfo info = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        assertEquals("赵六", info.getUsername());
        assertEquals("13900000008", info.getPhone());
        assertEquals("文三路2号", info.getAddr());

        // A fresh screen with empty fields, showing that back cancels without reading any input.
        CarAddrActivity back = open();
        back.findViewById(R.id.btn_back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(CarAddrActivity.RES_CANCEL, shadowOf(back).getResultCode());
    }
}
