/*
 * Drives the address list and the address form as a user would, from the Mine tab's address
 * button, and checks both the screens and the rows the server keeps. Each test starts from a new
 * user. It adds addresses through the form, with saveAddress doing this for setup, and reads them
 * back through the list's adapter and through addresses(). The form's refusals can only be seen as
 * toasts, so commit clears the toast record before each tap. The region picker dialog and the
 * swipe menu are reached by walking view children by index, so they depend on the layout's child
 * order.
 */
package com.synoto.chefu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.UserAddrInfo;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.mine.MineBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The addresses (UserAddrListActivity, UserAddrActivity), opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class UserAddrTest extends MineBase {

    /** Taps the form's 保存 and answers the toast it leaves. */
    private static String commit(View form) {
        // Cleared first so that a toast left by an earlier step is not read as this tap's answer.
        ShadowToast.reset();
        form.findViewById(R.id.btn_commit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addWithRegionPickerLocationAndDefaultThenTheListShowsIt() throws Exception {
        newUser();
        ActivityController<UserAddrListActivity> list = entry(R.id.btn_addr, UserAddrListActivity.class);
        // A new user has no addresses, and the list reports that with a toast instead of rows.
        until(() -> "未设置收货地址".equals(ShadowToast.getTextOfLatestToast()));
        list.get().findViewById(R.id.btn_commit).performClick();
        UserAddrActivity add = follow(list.get(), UserAddrActivity.class);
        View form = add.getWindow().getDecorView();
        // The code's own checks, in order: name, phone, address.
        assertEquals("用户名不可为空", commit(form));
        type(add, R.id.et_user, "李四");
        assertEquals("联系电话不可为空", commit(form));
        type(add, R.id.et_phone, "13900001111");
        assertEquals("地址不可为空", commit(form));
        // None of the refused commits may have stored an address on the server.
        assertTrue(addresses().isEmpty());

        // Before any location fix, the locate button only toasts; after giveFix(true) the same tap
        // fills et_addr with the fix's address.
        add.findViewById(R.id.btn_getlocal).performClick();
        assertEquals("还未定位成功", ShadowToast.getTextOfLatestToast());
        giveFix(true);
        add.findViewById(R.id.btn_getlocal).performClick();
        assertEquals("浙江省杭州市西湖区文三路1号", text(form, R.id.et_addr));
        // The picked province, city and district are joined with no separator in et_province.
        add.findViewById(R.id.btn_chosecity).performClick();
        pickRegion("浙江省", "杭州市", "西湖区");
        assertEquals("浙江省杭州市西湖区", text(form, R.id.et_province));
        ((Switch) add.findViewById(R.id.cb_getcar)).setChecked(true);
        // The toast is not checked here: the success toast is read once the form is finishing.
        commit(form);
        until(add::isFinishing);
        assertEquals("新增地址成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = addresses().get(0);
        // The server keeps the region as three separate fields; joined, they must equal the picked
        // region.
        assertEquals("浙江省杭州市西湖区", saved.get("provinces").getAsString() + saved.get("citys").getAsString()
                + saved.get("county").getAsString());
        // isdefault is 1 because cb_getcar was switched on before the commit.
        assertEquals(1, saved.get("isdefault").getAsInt());

        // The list stayed open under the form, so it is paused and resumed; the test relies on the
        // list reloading on resume to show the new row.
        list.pause().resume();
        ListView rows = (ListView) list.get().findViewById(R.id.rs_contents);
        until(() -> rows.getAdapter().getCount() == 1);
        assertEquals("李四", text(row(rows, 0), R.id.tv_title));
        assertEquals("13900001111", text(row(rows, 0), R.id.tv_phone));
        assertEquals("浙江省杭州市西湖区文三路1号", text(row(rows, 0), R.id.tv_content));
    }

    @Test
    public void aRowEditsItsAddressAndASwipeDeletesIt() {
        newUser();
        saveAddress("张三", false);
        saveAddress("王五", false);
        ActivityController<UserAddrListActivity> list = entry(R.id.btn_addr, UserAddrListActivity.class);
        ListView rows = (ListView) list.get().findViewById(R.id.rs_contents);
        until(() -> rows.getAdapter().getCount() == 2);
        // Tapping row 0 opens the form filled with that row's address, ready to edit.
        rows.performItemClick(row(rows, 0, false), 0, 0);
        UserAddrActivity edit = follow(list.get(), UserAddrActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("张三", text(form, R.id.et_user));
        assertEquals("浙江省杭州市西湖区", text(form, R.id.et_province));
        // Both addresses were saved as non-default, so the edit form's switch starts off.
        assertFalse(((Switch) edit.findViewById(R.id.cb_getcar)).isChecked());
        type(edit, R.id.et_user, "张三丰");
        commit(form);
        until(edit::isFinishing);
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
        list.pause().resume();
        // The edited name reaches row 0 only after the resume reload.
        until(() -> "张三丰".equals(text(row(rows, 0, false), R.id.tv_title)));

        // A 300 px leftward drag on the second row must bring its menu, the row's second child, on
        // screen; getGlobalVisibleRect returns true only if some of it is visible.
        drag(rows, row(rows, 1, false), -300, 0);
        View menu = ((ViewGroup) row(rows, 1, false)).getChildAt(1);
        assertTrue(menu.getGlobalVisibleRect(new Rect()));
        ((ViewGroup) menu).getChildAt(0).performClick();
        until(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, addresses().size());
        assertEquals("张三丰", addresses().get(0).get("contactname").getAsString());
    }

    /** The server keeps one default: a new default address takes it over. */
    @Test
    public void oneDefaultAddress() {
        newUser();
        // Both saves ask to be the default, but the list must end with exactly one default, the
        // later one.
        saveAddress("张三", true);
        saveAddress("王五", true);
        UserAddrListActivity list = open(R.id.btn_addr, UserAddrListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.rs_contents);
        until(() -> rows.getAdapter().getCount() == 2);
        assertEquals("王五", defaultName(rows));

        // The form opened from row 0 must show the switch off, so that row is not the default.
        rows.performItemClick(row(rows, 0), 0, 0);
        assertFalse(((Switch) follow(list, UserAddrActivity.class).findViewById(R.id.cb_getcar)).isChecked());
    }

    /** The name of the only default address the list holds. */
    private static String defaultName(ListView rows) {
        String found = null;
        // Walks every adapter item. A second default fails assertNull, so the result is the single
        // default's name, or null if there is none.
        for (int p = 0; p < rows.getAdapter().getCount(); p++) {
            UserAddrInfo a = (UserAddrInfo) rows.getAdapter().getItem(p);
            if (a.getIsdefault() == 1) {
                assertNull(found);
                found = a.getContactname();
            }
        }
        return found;
    }

    /** Adds an address in 浙江省杭州市西湖区 through the add screen of the list. */
    private void saveAddress(String name, boolean isDefault) {
        // Each save opens its own list screen and finishes it at the end, so later tests open the
        // list again themselves.
        UserAddrListActivity list = open(R.id.btn_addr, UserAddrListActivity.class);
        list.findViewById(R.id.btn_commit).performClick();
        UserAddrActivity add = follow(list, UserAddrActivity.class);
        View form = add.getWindow().getDecorView();
        // Here the picker is opened by tapping the province field itself, not btn_chosecity as in
        // the first test.
        add.findViewById(R.id.et_province).performClick();
        pickRegion("浙江省", "杭州市", "西湖区");
        type(add, R.id.et_user, name);
        type(add, R.id.et_phone, "13900002222");
        // The street line ends with the contact name, so each saved address differs.
        type(add, R.id.et_addr, "文一路" + name);
        ((Switch) add.findViewById(R.id.cb_getcar)).setChecked(isDefault);
        commit(form);
        until(add::isFinishing);
        list.finish();
    }

    /** Drags a row of the list by (dx, dy) and lets go, as a finger does. */
    private static void drag(ListView list, View row, float dx, float dy) {
        // Every event shares down time t, and the event times step forward by 10 ms, so the list
        // sees one continuous gesture.
        long t = SystemClock.uptimeMillis();
        // The gesture starts 10 px inside the list's right edge, at the row's vertical middle.
        float x = list.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five equal steps: with dx = -300, x moves -60 per step and reaches x + dx on the
            // fifth.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        // The finger lifts at the final point, 1000 ms after the down event.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle(100);
    }

    /** Chooses province, city and district in the region picker's three lists, then 确定. */
    private static void pickRegion(String... names) {
        // Child 1 of this root holds the three lists in province, city, district order, and child
        // 2 of child 0 is the confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < names.length; i++) {
            ListView list = (ListView) ((ViewGroup) root.getChildAt(1)).getChildAt(i);
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                // Items are matched on their String.valueOf text. A name with no match leaves that
                // list untouched, and each matching item is clicked.
                if (names[i].equals(String.valueOf(list.getAdapter().getItem(p)))) {
                    list.performItemClick(null, p, p);
                }
            }
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        settle(100);
    }

    /** The logged-in user's addresses as the server keeps them. */
    private List<JsonObject> addresses() {
        // The user is found by the client's current login token, so a user must be logged in.
        long uid = backend.db.find("users", "token", LoginListener.getUserinfo().getToken()).get("id").getAsLong();
        return backend.db.where("addresses", "_uid", uid);
    }
}
