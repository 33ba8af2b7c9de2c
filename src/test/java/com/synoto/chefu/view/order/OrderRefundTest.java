/*
 * Walks an after-sale request from a received mall order's detail screen. The detail's refund
 * button opens OrderRefundActivity, the goods-state sheet, text and a photo are filled in, and
 * submit finishes the screen. The order record on the backend then carries an _aftersale object,
 * and a fresh OrderActivity on PAGE_REFUND lists the order with its after-sale state. The second
 * test opens the screen through OrderRefundActivity.open, restores it, and checks that it still
 * shows and submits its order.
 */
package com.synoto.chefu.view.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.synoto.chefu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** OrderRefundActivity from a received order's detail, then the 退货/售后 tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderRefundTest extends OrderBase {

    @Test
    public void afterSaleWithStateTextAndPhotoIsStoredAndListedUnderRefunds() throws Exception {
        newUser();
        long id = receivedMallOrder();
        OrderInfoActivity detail = detail(id);
        detail.findViewById(R.id.btn_refund).performClick();
        OrderRefundActivity r = follow(detail, OrderRefundActivity.class);
        assertEquals("途安保养配件专营店", text(r, R.id.tv_store_name));
        // The amount has ￥ with no space before it, and 0.1 rather than 0.10.
        assertEquals("￥0.1", text(r, R.id.tv_orderamount));
        // One goods row for the order's single item.
        assertEquals(1, ((LinearLayout) r.findViewById(R.id.ll_goods)).getChildCount());

        r.findViewById(R.id.btn_chosestate).performClick();
        View sheet = dialog(r, OrderRefundGoodsTypeDialog.class).getView();
        ((RadioButton) sheet.findViewById(R.id.rb_2)).setChecked(true);
        // The radio button rb_2 is the choice that is stored as type 2 further down.
        sheet.findViewById(R.id.btn_commit).performClick();
        settle(100);
        assertEquals("已收到货", text(r, R.id.tv_chosestate));
        ((EditText) r.findViewById(R.id.et_comm)).setText("滤清器外壳破损");
        r.findViewById(R.id.btn_updatephoto).performClick();
        // One picked image, matching the single entry expected in imgs.
        pickPhoto(r);
        r.findViewById(R.id.btn_commit).performClick();
        // On success the screen finishes itself, so isFinishing marks the end of the request.
        until(r::isFinishing);
        assertEquals("申请售后成功, 请留意订单状态", ShadowToast.getTextOfLatestToast());

        // The request is kept on the order record itself, under _aftersale.
        JsonObject request = backend.db.find("orders", "OrderID", id).getAsJsonObject("_aftersale");
        assertEquals("滤清器外壳破损", request.get("content").getAsString());
        assertEquals(2, request.get("type").getAsInt());
        assertEquals(1, request.getAsJsonArray("imgs").size());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putExtra(OrderActivity.PARAM_HOME, OrderActivity.PAGE_REFUND);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_store);
        until(() -> list.getAdapter().getCount() == 1);
        // Rows exist only after populateItems; without it getChildAt(0) would be null.
        shadowOf(list).populateItems();
        assertEquals("售后中", text(list.getChildAt(0), R.id.tv_orderstate));
        // Status 4 is the same value the restore test expects after its own submit.
        assertEquals(4, order(id).getOrderStatus());
    }

    /** Restored after the process died, the after-sale screen still shows and sends its order. */
    @Test
    public void aRestoredAfterSaleScreenKeepsItsOrder() throws Exception {
        newUser();
        long id = receivedMallOrder();
        OrderInfoActivity detail = detail(id);
        OrderRefundActivity.open(detail, order(id));
        // The screen is rebuilt as after process death, so the amount shown proves that the order
        // came back with it.
        OrderRefundActivity r = restored(detail, OrderRefundActivity.class);
        assertEquals("￥0.1", text(r, R.id.tv_orderamount));
        // Submit with no state, text or photo chosen still reaches the backend for this order.
        r.findViewById(R.id.btn_commit).performClick();
        until(r::isFinishing);
        assertEquals(4, order(id).getOrderStatus());
    }
}
