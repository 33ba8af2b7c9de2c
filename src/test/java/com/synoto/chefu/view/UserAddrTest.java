package com.synoto.chefu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.UserAddrInfo;
import com.synoto.chefu.config.BaseConfig;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.mine.MineBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The addresses (UserAddrListActivity, UserAddrActivity), opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class UserAddrTest extends MineBase {

    private static void set(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the form's 保存 and answers the toast it leaves. */
    private static String commit(View form) {
        ShadowToast.reset();
        form.findViewById(R.id.btn_commit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addWithRegionPickerLocationAndDefaultThenTheListShowsIt() throws Exception {
        newUser();
        ActivityController<UserAddrListActivity> list = entry(R.id.btn_addr, UserAddrListActivity.class);
        until(() -> "未设置收货地址".equals(ShadowToast.getTextOfLatestToast()));
        list.get().findViewById(R.id.btn_commit).performClick();
        UserAddrActivity add = follow(list.get(), UserAddrActivity.class);
        View form = add.getWindow().getDecorView();
        // The code's own checks, in order: name, phone, address.
        assertEquals("用户名不可为空", commit(form));
        set(form, R.id.et_user, "李四");
        assertEquals("联系电话不可为空", commit(form));
        set(form, R.id.et_phone, "13900001111");
        assertEquals("地址不可为空", commit(form));
        assertTrue(addresses().isEmpty());

        add.findViewById(R.id.btn_getlocal).performClick();
        assertEquals("还未定位成功", ShadowToast.getTextOfLatestToast());
        locate();
        add.findViewById(R.id.btn_getlocal).performClick();
        assertEquals("浙江省杭州市西湖区文三路1号", text(form, R.id.et_addr));
        add.findViewById(R.id.btn_chosecity).performClick();
        pickRegion("浙江省", "杭州市", "西湖区");
        assertEquals("浙江省杭州市西湖区", text(form, R.id.et_province));
        ((Switch) add.findViewById(R.id.cb_getcar)).setChecked(true);
        commit(form);
        until(add::isFinishing);
        assertEquals("新增地址成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = addresses().get(0);
        assertEquals("浙江省杭州市西湖区", saved.get("provinces").getAsString() + saved.get("citys").getAsString()
                + saved.get("county").getAsString());
        assertEquals(1, saved.get("isdefault").getAsInt());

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
        rows.performItemClick(row(rows, 0), 0, 0);
        UserAddrActivity edit = follow(list.get(), UserAddrActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("张三", text(form, R.id.et_user));
        assertEquals("浙江省杭州市西湖区", text(form, R.id.et_province));
        assertFalse(((Switch) edit.findViewById(R.id.cb_getcar)).isChecked());
        set(form, R.id.et_user, "张三丰");
        commit(form);
        until(edit::isFinishing);
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
        list.pause().resume();
        until(() -> "张三丰".equals(text(row(rows, 0), R.id.tv_title)));

        drag(rows, row(rows, 1), -300, 0);
        View menu = ((ViewGroup) row(rows, 1)).getChildAt(1);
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
        saveAddress("张三", true);
        saveAddress("王五", true);
        UserAddrListActivity list = open(R.id.btn_addr, UserAddrListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.rs_contents);
        until(() -> rows.getAdapter().getCount() == 2);
        assertEquals("王五", defaultName(rows));

        rows.performItemClick(row(rows, 0), 0, 0);
        assertFalse(((Switch) follow(list, UserAddrActivity.class).findViewById(R.id.cb_getcar)).isChecked());
    }

    /** The name of the only default address the list holds. */
    private static String defaultName(ListView rows) {
        String found = null;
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
        UserAddrListActivity list = open(R.id.btn_addr, UserAddrListActivity.class);
        list.findViewById(R.id.btn_commit).performClick();
        UserAddrActivity add = follow(list, UserAddrActivity.class);
        View form = add.getWindow().getDecorView();
        add.findViewById(R.id.et_province).performClick();
        pickRegion("浙江省", "杭州市", "西湖区");
        set(form, R.id.et_user, name);
        set(form, R.id.et_phone, "13900002222");
        set(form, R.id.et_addr, "文一路" + name);
        ((Switch) add.findViewById(R.id.cb_getcar)).setChecked(isDefault);
        commit(form);
        until(add::isFinishing);
        list.finish();
    }

    /** Chooses province, city and district in the region picker's three lists, then 确定. */
    private static void pickRegion(String... names) {
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < names.length; i++) {
            ListView list = (ListView) ((ViewGroup) root.getChildAt(1)).getChildAt(i);
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (names[i].equals(String.valueOf(list.getAdapter().getItem(p)))) {
                    list.performItemClick(null, p, p);
                }
            }
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        settle(100);
    }

    /** Gives the device a position, as StartupTest does, and lets the location device report it. */
    private static void locate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        address.setAddressLine(0, "浙江省杭州市西湖区文三路1号");
        address.setPostalCode("310000");
        Object client = LocationUtil.getLocationUtil().mLocationClient;
        Field geocoder = client.getClass().getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(client)).setFromLocation(Collections.singletonList(address));
        LocationUtil.getLocationUtil().startLocation();
        until(() -> "310000".equals(BaseConfig.getConfig(app).getLocation().getCityCode()));
    }

    /** The logged-in user's addresses as the server keeps them. */
    private List<JsonObject> addresses() {
        long uid = backend.db.find("users", "token", LoginListener.getUserinfo().getToken()).get("id").getAsLong();
        return backend.db.where("addresses", "_uid", uid);
    }
}
