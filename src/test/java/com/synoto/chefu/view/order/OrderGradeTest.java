/*
 * Robolectric tests of the order review screen. OrderBase helpers give a new user a received mall
 * order or a store order, and the test opens its detail, then reaches the review screen through
 * the detail's button, OrderGradeActivity.open or the order list. The tests fill the stars, text,
 * anonymity and picked photos, commit, and read back the store's reviews and the order's status
 * and evaluation flag from the server. One test rebuilds the review screen from its intent alone.
 * One checks the photo grid's limit of five, and one walks receipt and review through the order
 * list's tabs.
 */
package com.synoto.chefu.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** OrderGradeActivity: the review with its photos, the photo limit, and receipt then review. */
@RunWith(RobolectricTestRunner.class)
public class OrderGradeTest extends OrderBase {

    /** Taps a cell of the photo grid. */
    private static void tapCell(GridView grid, int position) {
        // The cell is built outside the grid and its position is passed as the id, so the grid's
        // item-click listener runs as it would for a real tap.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void reviewWithStarsTextAnonymityAndPhotosShowsInTheStoreReviews() throws Exception {
        newUser();
        long id = receivedMallOrder();
        OrderInfoActivity detail = detail(id);
        detail.findViewById(R.id.btn_comm).performClick();
        OrderGradeActivity g = follow(detail, OrderGradeActivity.class);

        ((RatingBar) g.findViewById(R.id.rb_grade)).setRating(4);
        ((EditText) g.findViewById(R.id.et_comm)).setText("滤清器装上了, 很合适");
        ((CheckBox) g.findViewById(R.id.cb_noname)).setChecked(true);
        GridView grid = (GridView) g.findViewById(R.id.gv_photos);
        for (int i = 0; i < 2; i++) {
            // The last cell is the add cell. Each tap starts the picker, and pickPhoto answers it
            // with a path.
            tapCell(grid, grid.getAdapter().getCount() - 1);
            pickPhoto(g);
        }
        // Two picked photos plus the add cell make three cells.
        assertEquals(3, grid.getAdapter().getCount());
        g.findViewById(R.id.btn_commit).performClick();
        until(g::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        JSONArray reviews = new JSONObject(call(cb -> CFHttp.getApi().getStoreComm(202, 1, 10, cb)).getString("data"))
                .getJSONArray("rdata");
        JSONObject review = null;
        // Scanning from the end and overwriting on each match leaves the match at the lowest
        // index.
        for (int i = reviews.length() - 1; i >= 0; i--) {
            if (reviews.getJSONObject(i).getString("content").equals("滤清器装上了, 很合适")) {
                review = reviews.getJSONObject(i);
            }
        }
        // An anonymous review is listed under a generic username, not the reviewer's nickname.
        assertEquals("匿名用户", review.getString("username"));
        assertEquals(4.0, review.getDouble("grade"), 0);
        JSONArray imgs = review.getJSONArray("imgs");
        assertEquals(2, imgs.length());
        // Uploaded photos are stored as URLs on the backend replacement.
        assertTrue(imgs.getString(0).startsWith(backend.baseUrl()));
        // A review moves the received order from status 3 to 5 and sets its evaluation flag.
        assertEquals(5, order(id).getOrderStatus());
        assertEquals(1, order(id).getIsEvaluation());
    }

    /** Restored after the process died, the review screen still reviews its order. */
    @Test
    public void aRestoredReviewScreenReviewsItsOrder() throws Exception {
        newUser();
        long id = receivedMallOrder();
        OrderInfoActivity detail = detail(id);
        OrderGradeActivity.open(detail, order(id));
        // restored clears the screen's static OrderInfo fields before building it from the intent,
        // so the commit works only if the intent alone identifies the order.
        OrderGradeActivity g = restored(detail, OrderGradeActivity.class);
        g.findViewById(R.id.btn_commit).performClick();
        until(g::isFinishing);
        assertEquals(5, order(id).getOrderStatus());
    }

    /** Four photos hide the add cell; a tap on a photo adds the fifth; a sixth is refused. */
    @Test
    public void aSixthPhotoIsRefused() throws Exception {
        newUser();
        long id = storeOrder(25);
        OrderInfoActivity detail = detail(id);
        OrderGradeActivity.open(detail, order(id));
        OrderGradeActivity g = follow(detail, OrderGradeActivity.class);
        GridView grid = (GridView) g.findViewById(R.id.gv_photos);
        // Each of the four taps hits the last cell while it is still the add cell.
        for (int i = 0; i < 4; i++) {
            tapCell(grid, grid.getAdapter().getCount() - 1);
            pickPhoto(g);
        }
        // Four photos and no add cell leave four cells.
        assertEquals(4, grid.getAdapter().getCount());
        // Tapping a photo cell starts the picker again, which adds a fifth photo.
        tapCell(grid, 0);
        pickPhoto(g);
        assertEquals(5, grid.getAdapter().getCount());
        // Earlier picker starts are drained so the final assertNull sees only what the last tap
        // starts.
        while (shadowOf(g).getNextStartedActivityForResult() != null) {
            // drops the screens started before
        }
        // With five photos, any cell tap is refused with a toast and starts no picker.
        tapCell(grid, 4);
        assertEquals("您已选取5张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedActivityForResult());
    }

    /** From the list: no review before receipt; receipt moves to 待评价, the review to 已评价, once. */
    @Test
    public void receiptThenReviewMoveTheStatus() throws Exception {
        newUser();
        long id = paidMallOrder();
        JSONArray none = new JSONArray();
        // While the order only waits for receipt, the server refuses a review.
        assertEquals("该订单不能评价", call(cb -> CFHttp.getApi().saveStoresEvaluation(202, id, "好", 5, 5, 0, 3, none, cb)).getString("msg"));

        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tbLayout);
        ListView list = (ListView) a.findViewById(R.id.lv_store);
        // Tab 3 lists the paid order that waits for receipt, and only that one for this fresh
        // user.
        tabs.getTabAt(3).select();
        until(() -> list.getAdapter().getCount() == 1);
        // populateItems lays out the rows so getChildAt returns them.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.btn_receive).performClick();
        until(() -> list.getAdapter().getCount() == 0);
        assertEquals("收货成功", ShadowToast.getTextOfLatestToast());
        // A receipt confirmed from the list leaves the order at status 99.
        assertEquals(99, order(id).getOrderStatus());

        // Tab 4 lists the order now waiting for its review.
        tabs.getTabAt(4).select();
        until(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("待评价", ((TextView) list.getChildAt(0).findViewById(R.id.tv_orderstate)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_comm).performClick();
        OrderGradeActivity g = follow(a, OrderGradeActivity.class);
        g.findViewById(R.id.btn_commit).performClick();
        until(g::isFinishing);

        tabs.getTabAt(0).select();
        // The list still holds the 待评价 row until the 全部 answer replaces it.
        until(() -> {
            shadowOf(list).populateItems();
            return list.getAdapter().getCount() == 1
                    && "已评价".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_orderstate)).getText().toString());
        });
        // A second review of the same order is refused.
        assertEquals("该订单不能评价", call(cb -> CFHttp.getApi().saveStoresEvaluation(202, id, "好", 5, 5, 0, 3, none, cb)).getString("msg"));
    }
}
