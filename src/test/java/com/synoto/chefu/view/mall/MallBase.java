package com.synoto.chefu.view.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.bean.TrolleyStoreInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetTrolleyGoodsListener;
import com.synoto.chefu.view.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Random;

import backend.AccountApi;

/** The mall's screens as a user reaches them, and the user's cart as the server keeps it. */
public abstract class MallBase extends AppTest {
    private static final Random RANDOM = new Random();

    protected MainActivity main;

    /** MainActivity on its Mall tab; returns MallHomeFragment. */
    protected MallHomeFragment mallTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        ((ViewGroup) main.findViewById(R.id.jp_menu)).getChildAt(2).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MallHomeFragment) {
                return (MallHomeFragment) f;
            }
        }
        throw new AssertionError("no mall tab");
    }

    /** Starts the screen the activity asked for last, which must be of that type. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, next).setup().get();
        settle(300);
        return started;
    }

    /** GoodsInfoActivity as the app opens it for a goods id. */
    protected static GoodsInfoActivity goods(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class);
        intent.putExtra(GoodsInfoActivity.PARAM_GOODSID, id);
        GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
        until(() -> ((android.widget.TextView) a.findViewById(R.id.tv_goodsname)).getText().length() > 0);
        return a;
    }

    /** The GoodsTypeDialog the activity shows. */
    protected static GoodsTypeDialog typeDialog(FragmentActivity a) {
        settle(100);
        GoodsTypeDialog d = (GoodsTypeDialog) a.getSupportFragmentManager().findFragmentByTag("goodtypedialog");
        assertNotNull(d);
        return d;
    }

    /** A fresh user registered and logged in through the app's API; returns the phone. */
    protected static String newUser() {
        String phone = "137" + String.format("%08d", RANDOM.nextInt(100000000));
        final JSONObject[] got = new JSONObject[1];
        CFHttp.getApi().getMobileCode(2, phone, (code, result) -> got[0] = new JSONObject());
        until(() -> got[0] != null);
        got[0] = null;
        CFHttp.getApi().registUser(0, phone, "123456", phone, AccountApi.lastCode(phone), "", "",
                (code, result) -> got[0] = json(result));
        until(() -> got[0] != null);
        assertEquals(1, got[0].optInt("code"));
        login(phone, "123456");
        return phone;
    }

    /** Puts count of goods mid in attribute attr into the user's cart through the app's API. */
    protected static void add(long store, long mid, long attr, int count) {
        final JSONObject[] got = new JSONObject[1];
        CFHttp.getApi().addShoppingCar(store, mid, attr, "", count, (code, result) -> got[0] = json(result));
        until(() -> got[0] != null);
        assertEquals(1, got[0].optInt("code"));
    }

    /** The user's cart as the server answers it. */
    @SuppressWarnings("unchecked")
    protected static List<TrolleyGoodsInfo> cart() {
        final Object[] got = new Object[1];
        CFHttp.getApi().getShoppingCar(new GetTrolleyGoodsListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onGetSuccess(List<TrolleyGoodsInfo> data) {
                got[0] = data;
            }
        });
        until(() -> got[0] != null);
        return (List<TrolleyGoodsInfo>) got[0];
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The list's rows laid out on a tall screen; returns the view at position. */
    protected static View row(AbsListView list, int position) {
        layout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void layout(AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    /** The row (store or goods) whose store or goods id is id. */
    protected static View line(TrolleyActivity a, long id) {
        for (int i = 0; i < a.trolleyAdapter.getCount(); i++) {
            Object data = a.trolleyAdapter.showdata.get(i).getData();
            if (data instanceof TrolleyStoreInfo ? ((TrolleyStoreInfo) data).getId() == id : ((TrolleyGoodsInfo) data).getMid() == id) {
                // The list's first row is its pull-to-refresh header.
                return row((ListView) a.findViewById(R.id.rs_contents), i + 1);
            }
        }
        return null;
    }

    /** The list scrolled to its end, as the user stops there. */
    protected static void scrollToEnd(AbsListView list) {
        layout(list);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
