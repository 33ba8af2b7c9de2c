package com.synoto.chefu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;

/**
 * Base of the tests: the backend replacement, started in-process on the port of the app's
 * chefu.domain setting, and waiting for answers that arrive on the main looper. Robolectric keeps
 * static fields from one test to the next, so the app's singletons, which hold the first test's
 * Application, are dropped after each test.
 */
public abstract class AppTest {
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

    public static BackendServer backend() {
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
        until(() -> LoginListener.getUserinfo() != null);
        return LoginListener.getUserinfo();
    }

    /** Nobody logged in. */
    public static void logout() {
        LoginListener.setUserinfo(null);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
