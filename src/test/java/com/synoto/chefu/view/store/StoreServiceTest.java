/*
 * Books services on StoreServiceActivity, reached from a project row of store 1's page. book logs
 * in and opens store 1 through openStore, taps a project row, and checks that the row leads to
 * StoreServiceActivity. It then starts that screen with the same intent and waits for the rows.
 * click, text and bar read and tap row widgets and the bottom bar. buy taps the buy button, waits
 * for the screen to finish, and loads the stored order named in the OrderInfoActivity intent. The
 * tests cover specs, counts, totals with fractional prices, an address result, the brand dialogs,
 * and refusal when nothing is checked.
 */
package com.synoto.chefu.view.store;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortafen.util.view.MultiListChoseDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CarAddrInfo;
import com.synoto.chefu.view.CarAddrActivity;
import com.synoto.chefu.view.order.OrderInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Service booking (StoreServiceActivity) from a project row of store 1's page. */
@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest extends StoreScreens {
    private StoreServiceActivity activity;
    private ListView list;

    /** Opens store 1's project at index (ids 1 to 5 in order) as its row does. */
    private void book(int index) {
        login();
        Intent intent = project(openStore(1), index);
        // Comparing class names makes sure the row starts the booking screen before that screen is
        // started by hand.
        assertEquals(StoreServiceActivity.class.getName(), intent.getComponent().getClassName());
        activity = start(StoreServiceActivity.class, intent);
        list = (ListView) activity.findViewById(R.id.lv_content);
        until(() -> list.getAdapter().getCount() > 0);
    }

    private void click(int position, int id) {
        row(list, position).findViewById(id).performClick();
        // The short settle lets the row update before the next read or tap.
        settle(50);
    }

    private String text(int position, int id) {
        return text(row(list, position), id);
    }

    /** A text of the bottom bar (the rows hold a tv_amount too). */
    private String bar(int id) {
        // The bar is the parent of btn_buy; searching only inside it skips the tv_amount that the
        // rows also hold, which a search from the activity could return first.
        View bar = (View) activity.findViewById(R.id.btn_buy).getParent();
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    /** Buys and answers the order the opened OrderInfoActivity shows. */
    private JsonObject buy() {
        activity.findViewById(R.id.btn_buy).performClick();
        // Buying finishes the booking screen, and only then is the started OrderInfoActivity
        // intent read.
        until(() -> activity.isFinishing());
        Intent next = next(activity, OrderInfoActivity.class);
        return order(next);
    }

    @Test
    public void goodsWithASpecAndCountsBookAnOrderAndOpenIt() {
        // Index 1 opens project id 2, which the order's ProjectID confirms below.
        book(1);
        assertEquals("小保养套餐", text(0, R.id.tv_itemname));
        click(0, R.id.tv_strs);
        TypeFragment spec = (TypeFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((RadioGroup) spec.getView().findViewById(R.id.rg_choses)).getChildAt(1).performClick();
        settle(100);
        assertEquals("1.6L-2.0L", text(0, R.id.tv_strs));
        click(1, R.id.btn_add);
        click(1, R.id.btn_add);
        click(2, R.id.cb_buy);
        assertEquals("2", text(1, R.id.tv_count));
        assertEquals("￥ 703.0", bar(R.id.tv_amount));
        // The piece count is 2 from row 1 plus 1 from the checked row 2, which gives 3.
        assertEquals("去结算(3)件", bar(R.id.btn_buy));

        JsonObject order = buy();
        assertEquals(1, order.get("StoresID").getAsLong());
        assertEquals(2, order.get("ProjectID").getAsLong());
        assertEquals(703.0, order.get("TotalAmount").getAsDouble(), 0.001);
        JsonArray lines = order.getAsJsonArray("Details");
        assertEquals(2, lines.size());
        assertEquals("1.6L-2.0L", lines.get(0).getAsJsonObject().get("Attach").getAsString());
    }

    @Test
    public void aFractionalPriceTimesItsCountGivesAnExactTotal() {
        JsonObject goods = backend.db.find("storeitems", "id", 605).getAsJsonArray("goods").get(0).getAsJsonObject();
        // In double arithmetic, 19.9 * 3 is 59.699999999999996, so the exact 59.7 with a zero
        // delta checks that the total is not left as that product.
        goods.addProperty("price", 19.9);
        try {
            book(3);
            click(1, R.id.btn_add);
            click(1, R.id.btn_add);
            click(1, R.id.btn_add);
            assertEquals("￥ 59.7", bar(R.id.tv_amount));
            assertEquals(59.7, buy().get("TotalAmount").getAsDouble(), 0);
        } finally {
            // The goods object lives in the shared data, so the price goes back to 25 for later
            // tests.
            goods.addProperty("price", 25);
        }
    }

    /** An address chosen on the address screen fills the door-service fields and goes with the order. */
    @Test
    public void aChosenAddressFillsTheDoorServiceFieldsAndTheOrder() {
        book(3);
        CarAddrInfo chosen = new CarAddrInfo();
        chosen.setUsername("赵六");
        chosen.setPhone("13900000008");
        chosen.setAddr("浙江省杭州市西湖区文二路2号");
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.vp_content);
        // Delivers the result straight to the page fragment, in the same form as the address
        // screen returns it, without opening that screen.
        page.onActivityResult(StoreServiceFragment.REQUEST_ADDR, CarAddrActivity.RES_SUCCESS,
                new Intent().putExtra("result", chosen));
        activity.findViewById(R.id.cb_getcar).performClick();
        assertEquals("浙江省杭州市西湖区文二路2号", text(activity, R.id.et_addr));
        click(0, R.id.cb_buy);
        JsonObject order = buy();
        assertEquals("赵六", order.get("Contact").getAsString());
        assertEquals("13900000008", order.get("Tel").getAsString());
        assertEquals("浙江省杭州市西湖区文二路2号", order.get("Addr").getAsString());
    }

    /** Picks row position in a column of the brand dialog and waits for the column it fills. */
    private void pick(View dialog, int column, int position, int fills, int count) {
        ((ListView) dialog.findViewById(column)).performItemClick(null, position, position);
        // A fills of 0 marks a pick that fills no column, so there is nothing to wait for.
        if (fills != 0) {
            until(() -> ((ListView) dialog.findViewById(fills)).getAdapter().getCount() == count);
        }
    }

    private View brandDialog(int row) {
        click(row, R.id.tv_strs);
        View dialog = ((MultiListChoseDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // The dialog is ready once the first column lists its 3 brands.
        until(() -> ((ListView) dialog.findViewById(R.id.lv_datas0)).getAdapter().getCount() == 3);
        return dialog;
    }

    @Test
    public void tyreAndOilAreSwitchedThroughTheBrandModelAndSpecDialogs() {
        book(4);
        assertEquals("轮胎更换", text(0, R.id.tv_itemname));
        View tyres = brandDialog(0);
        // For tyres, the brand fills 2 models, the model fills 3 specs, and the spec pick fills
        // nothing.
        pick(tyres, R.id.lv_datas0, 0, R.id.lv_datas1, 2);
        pick(tyres, R.id.lv_datas1, 1, R.id.lv_datas2, 3);
        pick(tyres, R.id.lv_datas2, 1, 0, 0);
        tyres.findViewById(R.id.btn_commit).performClick();
        settle(100);
        // The committed choice appears in the row below the item row.
        assertEquals("米其林 旅悦 215/60R16", text(1, R.id.tv_goodname));

        assertEquals("机油更换", text(2, R.id.tv_itemname));
        View oil = brandDialog(2);
        // For oil, the brand fills lv_datas2 directly, and lv_datas1 is skipped.
        pick(oil, R.id.lv_datas0, 1, R.id.lv_datas2, 2);
        pick(oil, R.id.lv_datas2, 0, 0, 0);
        oil.findViewById(R.id.btn_commit).performClick();
        settle(100);
        assertEquals("壳牌 超凡喜力 0W-20 4L", text(3, R.id.tv_goodname));

        click(1, R.id.cb_buy);
        click(3, R.id.cb_buy);
        JsonObject order = buy();
        // The total is the sum of the two checked goods rows, and each row gives one Details line.
        assertEquals(729 + 398, order.get("TotalAmount").getAsDouble(), 0.001);
        assertEquals(2, order.getAsJsonArray("Details").size());
    }

    @Test
    public void nothingCheckedIsRefusedAndTheTotalFollowsTheCheckedLines() {
        book(3);
        // With no row checked, the buy is refused with a toast, and no order is made.
        activity.findViewById(R.id.btn_buy).performClick();
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());

        click(0, R.id.cb_buy);
        assertEquals("￥ 70.0", bar(R.id.tv_amount));
        click(1, R.id.btn_add);
        click(2, R.id.btn_sub);
        // After the count changes, the total and the piece count follow the lines that are still
        // checked.
        assertEquals("￥ 50.0", bar(R.id.tv_amount));
        assertEquals("去结算(2)件", bar(R.id.btn_buy));

        JsonObject order = buy();
        assertEquals(50.0, order.get("TotalAmount").getAsDouble(), 0.001);
        JsonObject line = order.getAsJsonArray("Details").get(0).getAsJsonObject();
        assertEquals(1, order.getAsJsonArray("Details").size());
        // The single remaining line carries Num 2, and the order is stored with status 1.
        assertEquals(2, line.get("Num").getAsLong());
        assertEquals(1, order.get("OrderStatus").getAsInt());
    }
}
