/*
 * Drives the Mall tab from MainActivity through one test whose steps build on each other's state,
 * so their order matters. The header holds the tag tabs, the carousel and three featured images.
 * The stores list is checked through tag filtering and paging at its end. The last steps use the
 * three ways out: a store row, a featured image and the search button. The list adapter counts the
 * header as an entry, so five stores give a count of six.
 */
package com.synoto.chefu.view.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.chefu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Mall tab: category tabs, adverts, stores with their goods and paging, and its ways out. */
@RunWith(RobolectricTestRunner.class)
public class MallHomeTest extends MallBase {

    @Test
    public void mallTabShowsTagsAdvertsAndStoresPagedAndOpensStoreGoodsAndSearch() {
        View home = mallTab().getView();
        ListView list = (ListView) home.findViewById(R.id.lv_content);
        // 1 + 5: the header sits at position 0 and the first page brings five store rows.
        until(() -> list.getAdapter().getCount() == 1 + 5);
        View header = row(list, 0);
        TabLayout tags = (TabLayout) header.findViewById(R.id.tl_tbLayout);
        assertEquals(6, tags.getTabCount());
        assertEquals("全部", tags.getTabAt(0).getText());
        assertEquals("汽车用品", tags.getTabAt(1).getText());
        ViewPager carousel = (ViewPager) header.findViewById(R.id.view_pager);
        until(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 2);
        for (int id : new int[]{R.id.iv_yanxuan_0, R.id.iv_yanxuan_1, R.id.iv_yanxuan_2}) {
            // A non-null tag is taken as the sign that the image has been bound; the click on
            // iv_yanxuan_0 further down depends on it.
            until(() -> header.findViewById(id).getTag() != null);
        }

        // A store row shows up to four goods; a tag tab keeps only its stores.
        View row = row(list, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_store_img0).getVisibility());
        tags.getTabAt(3).select();
        // Tab 3 leaves two entries, the header and a single store, whose name is then read from
        // position 1.
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("驰耐轮胎商城", ((TextView) row(list, 1).findViewById(R.id.tv_store_name)).getText());

        // Scrolled to the end, the next page is empty: nothing is added twice.
        tags.getTabAt(0).select();
        until(() -> list.getAdapter().getCount() == 6);
        scrollToEnd(list);
        until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // After the empty page the count is still six, so the empty reply neither appends rows nor
        // clears the list.
        assertEquals(6, list.getAdapter().getCount());

        // Position 3 is the third store row, since the header takes position 0; only a store id
        // above 200 is required, not a particular one.
        list.performItemClick(row(list, 3), 3, 3);
        Intent store = next(main, MallStoreInfoActivity.class);
        assertTrue(store.getLongExtra(MallStoreInfoActivity.PARAM_STOREID, -1) > 200);

        header.findViewById(R.id.iv_yanxuan_0).performClick();
        Intent goods = next(main, GoodsInfoActivity.class);
        assertEquals(1001L, goods.getLongExtra(GoodsInfoActivity.PARAM_GOODSID, -1));

        home.findViewById(R.id.btn_search).performClick();
        next(main, MallActivity.class);
    }
}
