/*
 * Opens MallStoreInfoActivity for store 201 with a fresh user and walks its page in one test whose
 * steps share the activity's state. It checks the header details, the goods list laid out two
 * goods per row and the end of its paging. It then covers in-store search and opening a result,
 * and toggling the favourite on the server. Last come the store info panel with its dial intent
 * and the cart button. The search result stays on screen, so the clicks after it act on that
 * single row.
 */
package com.synoto.chefu.view.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.synoto.chefu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mall store page (MallStoreInfoActivity) as a store row of the Mall tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class MallStoreTest extends MallBase {

    @Test
    public void storePageShowsInfoGoodsTwoPerRowSearchPagingFavouriteAndDial() {
        // The user's numeric id is what rows in favorites are keyed on as _uid.
        long uid = backend.db.find("users", "mobilephone", newUser()).get("id").getAsLong();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallStoreInfoActivity.class);
        intent.putExtra("store_id", 201L);
        MallStoreInfoActivity a = Robolectric.buildActivity(MallStoreInfoActivity.class, intent).setup().get();
        ListView goods = (ListView) a.findViewById(R.id.lv_content);
        // Two rows hold all of the store's goods at two per row; the scroll below finds no further
        // page.
        until(() -> goods.getAdapter().getCount() == 2);
        assertEquals("车品优选旗舰店", text(a, R.id.tv_title));
        assertEquals("浙江省杭州市拱墅区莫干山路972号", text(a, R.id.tv_storeaddr));
        assertEquals("09:00-21:00", text(a, R.id.tv_opentime));
        assertEquals(View.VISIBLE, row(goods, 1).findViewById(R.id.ll_item_2).getVisibility());

        scrollToEnd(goods);
        until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, goods.getAdapter().getCount());

        ((EditText) a.findViewById(R.id.et_search)).setText("吸尘器");
        a.findViewById(R.id.btn_search).performClick();
        until(() -> goods.getAdapter().getCount() == 1);
        View row = row(goods, 0);
        assertEquals("车载无线吸尘器 大吸力", text(row, R.id.tv_title1));
        // One result fills only the left slot; the right one is INVISIBLE rather than GONE, so it
        // still takes its space in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ll_item_2).getVisibility());
        row.findViewById(R.id.ll_item_1).performClick();
        // The tapped result opens goods 1013.
        assertEquals(1013L, shadowOf(a).getNextStartedActivity().getLongExtra(GoodsInfoActivity.PARAM_GOODSID, -1));

        // The favourite toggles on the server as a mall store (type 3).
        a.findViewById(R.id.btn_favorite).performClick();
        until(() -> backend.db.where("favorites", "_uid", uid).size() == 1);
        assertEquals(3, backend.db.where("favorites", "_uid", uid).get(0).get("type").getAsInt());
        a.findViewById(R.id.btn_favorite).performClick();
        // A second press removes the favourite instead of adding a second row.
        until(() -> backend.db.where("favorites", "_uid", uid).isEmpty());

        a.findViewById(R.id.btn_store_info).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_storeinfo).getVisibility());
        a.findViewById(R.id.btn_callphone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88160201", dial.getDataString());

        // The bottom button opens the cart.
        a.findViewById(R.id.btn_buy).performClick();
        next(a, TrolleyActivity.class);
    }
}
