package com.synoto.chefu.view.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetOrderListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The order screens against the backend replacement. The tests work on new users' own orders; what
 * they take from the seed user (a voucher) a cancel gives back, so other tests find the seed as it is.
 */
public abstract class OrderBase extends AppTest {
    /** A booking at store 1 (washing) with a price and no goods lines; 0 books it at once. */
    protected static long storeOrder(double total) throws Exception {
        JSONObject a = call(cb -> CFHttp.getApi().createOrder(total, "门店订单", 1, "", "", "", 0, 4, "", "", "", "", 0, new JSONArray(), cb));
        return new JSONObject(a.getString("data")).getLong("OrderID");
    }

    /** A mall order at store 202 of one filter (goods 1006, kind 10061) at that price. */
    protected static long mallOrder(double amount, int courier) throws Exception {
        JSONObject line = new JSONObject().put("Amount", amount).put("StoresID", 202).put("Num", 1)
                .put("Name", "原厂规格机油滤清器").put("GoodsID", 1006).put("AttrID", 10061);
        JSONObject a = call(cb -> CFHttp.getApi().createOrder(amount, "商城订单", 202, "王先生", "13800000000", "文三路259号",
                1, 0, "", "", "", "", courier, new JSONArray().put(line), cb));
        return new JSONObject(a.getString("data")).getLong("OrderID");
    }

    /** A mall order waiting for receipt (2): the day's check-in gives 10 coins, which pay it. */
    protected static long paidMallOrder() throws Exception {
        call(cb -> CFHttp.getApi().userSign(cb));
        long id = mallOrder(0.1, 0);
        JSONObject paid = call(cb -> CFHttp.getApi().pay(id, 0, "", 1, 1, 10, 0.1, cb));
        assertEquals(paid.toString(), 1, paid.getInt("code"));
        assertEquals(2, order(id).getOrderStatus());
        return id;
    }

    /** A mall order received and waiting for its review (3). */
    protected static long receivedMallOrder() throws Exception {
        long id = paidMallOrder();
        call(cb -> CFHttp.getApi().changeOrder(id, 3, cb));
        return id;
    }

    /** The order as the server has it now. */
    protected static OrderInfo order(long id) {
        final OrderInfo[] got = new OrderInfo[1];
        CFHttp.getApi().getOrderById("" + id, new GetOrderListener() {
            @Override
            public void onSuccess(OrderInfo data) {
                got[0] = data;
            }

            @Override
            public void onError(String msg) {
            }
        });
        until(() -> got[0] != null);
        return got[0];
    }

    /** OrderInfoActivity with the order, as MallOrderActivity and StoreServiceActivity open it. */
    protected static OrderInfoActivity detail(long id) {
        return detailController(id).get();
    }

    /** detail, keeping the controller, for a screen that is recreated or closed. */
    protected static ActivityController<OrderInfoActivity> detailController(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class);
        intent.putExtra(OrderInfoActivity.PARAM_ORDERID, "" + id);
        ActivityController<OrderInfoActivity> c = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup();
        until(() -> text(c.get(), R.id.tv_orderid).equals("" + id));
        return c;
    }

    /**
     * The screen the activity asked for last, started as the system restores it after killing the
     * process: from its intent alone, the static fields of the order type cleared.
     */
    protected static <T extends Activity> T restored(Activity from, Class<T> type) throws Exception {
        Intent intent = next(from, type);
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == OrderInfo.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown dialog of that type. */
    protected static <T extends Fragment> T dialog(AppCompatActivity a, Class<T> type) {
        settle(100);
        return shown(a, type);
    }

    /**
     * Answers the picture picker the activity opened, as the picker does, with the path of a photo.
     * Under Robolectric's legacy graphics on SDK 35 an ImageView cannot decode a file (ImageDecoder's
     * file-descriptor source has no shadow and yields no decoder), so the path names no file: the
     * screens' ImageView.setImageURI logs and goes on, and PhoneUtil's decode gets Robolectric's
     * stand-in bitmap, as it would for a real file.
     */
    protected static void pickPhoto(Activity a) {
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.wildma.pictureselector.PictureSelectActivity", pick.getComponent().getClassName());
        String path = new File(a.getCacheDir(), "picked_" + System.nanoTime() + ".jpg").getPath();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_Path", path));
    }
}
