package com.synoto.chefu.view.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.bean.TrolleyStoreInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetTrolleyGoodsListener;
import com.synoto.chefu.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The mall's screens as a user reaches them, and the user's cart as the server keeps it. */
public abstract class MallBase extends AppTest {
    protected MainActivity main;

    /** MainActivity on its Mall tab; returns MallHomeFragment. */
    protected MallHomeFragment mallTab() {
        main = startMain();
        return tab(main, 2, MallHomeFragment.class);
    }

    /** GoodsInfoActivity as the app opens it for a goods id. */
    protected static GoodsInfoActivity goods(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class);
        intent.putExtra(GoodsInfoActivity.PARAM_GOODSID, id);
        GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
        until(() -> text(a, R.id.tv_goodsname).length() > 0);
        return a;
    }

    /** The GoodsTypeDialog the activity shows. */
    protected static GoodsTypeDialog typeDialog(FragmentActivity a) {
        settle(100);
        GoodsTypeDialog d = (GoodsTypeDialog) a.getSupportFragmentManager().findFragmentByTag("goodtypedialog");
        assertNotNull(d);
        return d;
    }

    /** Puts count of goods mid in attribute attr into the user's cart through the app's API. */
    protected static void add(long store, long mid, long attr, int count) {
        assertEquals(1, call(cb -> CFHttp.getApi().addShoppingCar(store, mid, attr, "", count, cb)).optInt("code"));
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
}
