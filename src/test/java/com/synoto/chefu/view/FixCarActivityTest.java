/*
 * Books a repair through FixCarActivity, using the helpers from StoreScreens to open a store's
 * page, take the Intent of its first project row and start the screen. A booking with pickup fills
 * the car fields, picks a buy date in the date dialog and fills the address from the location fix.
 * It then reads back the created order as JSON through order. Two shorter cases build the Intent
 * by hand, feeding an address result straight into onActivityResult or pressing the location
 * button with no fix.
 */
package com.synoto.chefu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CarAddrInfo;
import com.synoto.chefu.view.order.OrderInfoActivity;
import com.synoto.chefu.view.store.StoreScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Repair booking (FixCarActivity), opened by the repair project row of a store's page. */
@RunWith(RobolectricTestRunner.class)
public class FixCarActivityTest extends StoreScreens {

    @Test
    public void repairBookingWithPickupCreatesTheOrderAndOpensIt() throws Exception {
        login();
        // A fix is given before the screen opens so that the location button has an address to
        // copy.
        giveFix(true);
        Intent intent = project(openStore(1), 0);
        // The project row passes the store's ID as a long extra; -1 would show it missing.
        assertEquals(1L, intent.getLongExtra("storeid", -1));
        FixCarActivity activity = start(FixCarActivity.class, intent);
        type(activity, R.id.et_carid, "浙A1F001");
        type(activity, R.id.et_cartype, "大众朗逸");
        type(activity, R.id.et_km, "32000");
        activity.findViewById(R.id.tv_buytime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, as the expected "2019年5月20日"
        // shows.
        picker.updateDate(2019, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("2019年5月20日", text(activity, R.id.tv_buytime));

        // Checking the pickup box shows the address block, which is hidden without it.
        activity.findViewById(R.id.cb_getcar).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_caraddr).getVisibility());
        activity.findViewById(R.id.btn_getlocal).performClick();
        assertEquals("浙江省杭州市西湖区文三路1号", text(activity, R.id.et_addr));
        type(activity, R.id.et_user, "王五");
        type(activity, R.id.et_phone, "13900000007");

        activity.findViewById(R.id.btn_commit).performClick();
        // The screen finishes only after the order has been accepted, so finishing is the signal
        // that the request is done.
        until(activity::isFinishing);
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
        Intent next = next(activity, OrderInfoActivity.class);
        // The order is read back from the backend, so these checks cover what was actually sent.
        // TheDoor 1 matches the checked pickup box, and ProjectID and StoresID match store 1's
        // first project.
        JsonObject order = order(next);
        assertEquals("2019年5月20日", order.get("BuyYear").getAsString());
        assertEquals("浙A1F001", order.get("CarNum").getAsString());
        assertEquals("大众朗逸", order.get("CarType").getAsString());
        assertEquals("32000", order.get("Mileage").getAsString());
        assertEquals(1, order.get("TheDoor").getAsInt());
        assertEquals("浙江省杭州市西湖区文三路1号", order.get("Addr").getAsString());
        assertEquals(1, order.get("ProjectID").getAsLong());
        assertEquals(1, order.get("StoresID").getAsLong());
    }

    @Test
    public void aChosenAddressFillsThePickupFieldsThatTheOrderSends() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixCarActivity.class);
        intent.putExtra("storeid", 1L);
        FixCarActivity activity = start(FixCarActivity.class, intent);
        activity.findViewById(R.id.cb_getcar).performClick();
        CarAddrInfo chosen = new CarAddrInfo();
        chosen.setUsername("赵六");
        chosen.setPhone("13900000008");
        chosen.setAddr("浙江省杭州市西湖区文二路2号");
        // onActivityResult is called directly with the codes CarAddrActivity returns, so the three
        // pickup fields are filled without opening that screen.
        activity.onActivityResult(FixCarActivity.REQUEST_ADDR, CarAddrActivity.RES_SUCCESS,
                new Intent().putExtra("result", chosen));
        assertEquals("赵六", text(activity, R.id.et_user));
        assertEquals("13900000008", text(activity, R.id.et_phone));
        assertEquals("浙江省杭州市西湖区文二路2号", text(activity, R.id.et_addr));
    }

    @Test
    public void withNoLocationFixTheLocationButtonToastsAndLeavesTheAddress() {
        // No fix is given here, so the location button has nothing to copy.
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixCarActivity.class);
        intent.putExtra("storeid", 1L);
        FixCarActivity activity = start(FixCarActivity.class, intent);
        activity.findViewById(R.id.cb_getcar).performClick();
        activity.findViewById(R.id.btn_getlocal).performClick();
        assertEquals("还未定位成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(activity, R.id.et_addr).isEmpty());
    }
}
