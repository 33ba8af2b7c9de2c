package com.synoto.chefu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.DesUtil;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import backend.AccountApi;
import backend.BackendServer;

/**
 * Base of the tests: the backend replacement, started in-process on the port of the app's
 * chefu.domain setting, and waiting for answers that arrive on the main looper. Robolectric keeps
 * static fields from one test to the next, so the app's singletons, which hold the first test's
 * Application, are dropped after each test. Below, the steps the tests share: users, API calls,
 * screens started as the app starts them, list rows and the device's position.
 */
public abstract class AppTest {
    private static final String PORT_HOLDER = "chefu.backend.stop";
    private static final Runnable STOP_BACKEND = BackendServer::stop;
    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = backend();
        signApp();
    }

    /** The app as installed on a device carries a signing certificate, which LocationUtil reads. */
    public static void signApp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
    }

    @After
    public void dropSingletons() throws Exception {
        if (LocationUtil.getLocationUtil() != null) {
            LocationUtil.getLocationUtil().mLocationClient.stopLocation();
        }
        for (Class<?> c : new Class<?>[]{LocationUtil.class, com.synoto.chefu.config.BaseConfig.class,
                com.synoto.chefu.config.LoginConfig.class, com.synoto.chefu.config.TrolleyConfig.class,
                WXAPIUtil.class, com.dortafen.util.log.LogConfigFile.class}) {
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Screens left open stay registered on the default EventBus; the next test gets a new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        logout();
    }

    /**
     * Robolectric runs each graphics mode in a sandbox of its own, each with its own copy of the
     * backend and its data: the copy of the sandbox that runs the test takes the port from the
     * copy that holds it, whose stop the JVM's properties keep.
     */
    public static BackendServer backend() {
        Object holder = System.getProperties().get(PORT_HOLDER);
        if (holder != null && holder != STOP_BACKEND) {
            ((Runnable) holder).run();
        }
        System.getProperties().put(PORT_HOLDER, STOP_BACKEND);
        try {
            return BackendServer.startForApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles the main looper until condition holds; fails after 10 s. */
    public static void until(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles the main looper for a while, for answers that change nothing a test can poll. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs the seed's ready user (13800000000 / 123456) in, as LoginActivity.loginForPhone does. */
    public static UserInfo login() {
        return login("13800000000", "123456");
    }

    public static UserInfo login(String phone, String pwd) {
        CFHttp.getApi().login(0, "", pwd, "", "", phone, "", "", "", new LoginListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFail() {
            }

            @Override
            public void onNeedRegist(String userJson) {
            }
        });
        // An answer from an earlier test's login may still land: wait for this phone's.
        until(() -> LoginListener.getUserinfo() != null && phone.equals(LoginListener.getUserinfo().getMobilephone()));
        return LoginListener.getUserinfo();
    }

    /** Nobody logged in. */
    public static void logout() {
        LoginListener.setUserinfo(null);
    }

    /** A phone number no test has used in this run. */
    public static String newPhone() {
        return "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
    }

    /** Registers a new phone with pwd through the app's API and the SMS code, as RegistFragment does. */
    public static String register(String pwd, String invitecode) {
        String phone = newPhone();
        call(cb -> CFHttp.getApi().getMobileCode(2, phone, cb));
        assertEquals(1, call(cb -> CFHttp.getApi().registUser(2, "", pwd, phone, AccountApi.lastCode(phone),
                invitecode, "", cb)).optInt("code"));
        return phone;
    }

    /** A fresh user (password 123456), logged in; returns the phone. */
    public static String newUser() {
        String phone = register("123456", "");
        login(phone, "123456");
        return phone;
    }

    /** One call of the app's API as the server answers it: code, msg and the decrypted data as text. */
    public static JSONObject call(Call call) {
        final String[] got = new String[1];
        try {
            call.make((code, result) -> got[0] = result);
            until(() -> got[0] != null);
            JSONObject answer = new JSONObject(got[0]);
            return answer.put("data", DesUtil.decrypt(answer.optString("data")));
        } catch (Exception e) {
            throw new AssertionError(got[0], e);
        }
    }

    public interface Call {
        void make(NetUtil.HttpCallback callback) throws Exception;
    }

    /** MainActivity as the launcher starts it, once its first answers are in. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        return activity;
    }

    /** Taps MainActivity's tab at index; returns the shown fragment of that type. */
    public static <T extends Fragment> T tab(MainActivity main, int index, Class<T> type) {
        ((ViewGroup) main.findViewById(R.id.jp_menu)).getChildAt(index).performClick();
        settle(300);
        return shown(main, type);
    }

    /** The shown fragment (a tab's page, a dialog) of that type. */
    public static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The Intent of the screen the activity asked for last. */
    public static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** next, which must start a screen of that type. */
    public static Intent next(Activity from, Class<?> type) {
        Intent next = next(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the screen the activity asked for last, which must be of that type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** follow, keeping the controller, for a screen that acts on its return to the front. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        ActivityController<T> started = Robolectric.buildActivity(type, next(from, type)).setup();
        settle(300);
        return started;
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle(100);
    }

    /** The list's row at position, once the list, laid out on a tall screen, holds it. */
    public static View row(AbsListView list, int position) {
        return row(list, position, true);
    }

    /** row; with tall false, as the list's window lays it out, in its real place for touches. */
    public static View row(AbsListView list, int position, boolean tall) {
        until(() -> {
            if (tall) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 8000);
            }
            return list.getChildCount() > position - list.getFirstVisiblePosition();
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls the list to its last row and stops there, as a user's fling ends. */
    public static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        row(list, list.getCount() - 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** scrollToEnd while the backend is down, so the page it asks for fails; then the backend is back. */
    public static void scrollToEndWhileDown(AbsListView list) {
        BackendServer.stop();
        scrollToEnd(list);
        settle(500);
        backend();
    }

    /** Pulls the list down: SwipeRefreshLayout calls its listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** Gives the device a position and waits for the app's fix; with city, the geocoder names 杭州市 (310000). */
    public static void giveFix(boolean city) {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        if (city) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            address.setAddressLine(0, "浙江省杭州市西湖区文三路1号");
            address.setPostalCode("310000");
            Geocoder geocoder = ReflectionHelpers.getField(LocationUtil.getLocationUtil().mLocationClient, "geocoder");
            shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        }
        LocationUtil.getLocationUtil().startLocation();
        until(() -> city ? "310000".equals(LocationUtil.getLocationUtil().getLocation().getCityCode())
                : LocationUtil.getLocationUtil().getLocation().getLatitude() != 0);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
