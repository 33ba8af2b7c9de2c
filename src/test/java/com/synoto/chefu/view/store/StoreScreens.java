package com.synoto.chefu.view.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synoto.chefu.AppTest;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * What the store tests share: screens started as the app starts them and closed after each test,
 * the store page and its project rows, and the device's position.
 */
public abstract class StoreScreens extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** StoreInfoActivity as the store list opens it, once its page is shown. */
    protected StoreInfoActivity openStore(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class);
        intent.putExtra("store_id", id);
        final StoreInfoActivity activity = start(StoreInfoActivity.class, intent);
        until(() -> page(activity) != null && page(activity).getView() != null);
        if (page(activity) instanceof StoreInfoFragment) {
            until(() -> ((LinearLayout) activity.findViewById(R.id.ll_types)).getChildCount() > 0);
        }
        return activity;
    }

    protected static Fragment page(StoreInfoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vp_content);
    }

    /** Taps the store page's project row at index and answers the screen it starts. */
    protected Intent project(StoreInfoActivity activity, int index) {
        ((LinearLayout) activity.findViewById(R.id.ll_types)).getChildAt(index).performClick();
        settle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The list's row at position, laid out. */
    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The order the backend stored for the id an order screen was opened with. */
    protected JsonObject order(Intent orderScreen) {
        return backend.db.find("orders", "OrderID", orderScreen.getStringExtra("PARAM_ORDERID"));
    }

    /** Gives the device a position (as StartupTest does) and waits for the app's fix. */
    public static void giveFix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Object client = LocationUtil.getLocationUtil().mLocationClient;
        Field geocoder = client.getClass().getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        address.setAddressLine(0, "浙江省杭州市西湖区文三路1号");
        address.setPostalCode("310000");
        shadowOf((Geocoder) geocoder.get(client)).setFromLocation(Collections.singletonList(address));
        LocationUtil.getLocationUtil().startLocation();
        until(() -> "310000".equals(LocationUtil.getLocationUtil().getLocation().getCityCode()));
    }
}
