package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.view.MainActivity;
import com.synoto.chefu.view.MineFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;

import backend.AccountApi;

/**
 * The Mine tab's screens as a user reaches them: MainActivity on its fifth tab, an entry of
 * MineFragment tapped, and the screen it asks for started with that Intent.
 */
public abstract class MineBase extends AppTest {
    private static final Random RANDOM = new Random();

    protected MainActivity main;
    protected View mine;

    /** MainActivity on the Mine tab; MineFragment's view goes to mine. */
    protected void mineTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        ((ViewGroup) main.findViewById(R.id.jp_menu)).getChildAt(4).performClick();
        settle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                mine = f.getView();
            }
        }
        assertNotNull(mine);
    }

    /** Taps a MineFragment entry and starts the screen it opens. */
    protected <T extends Activity> T open(int entry, Class<T> type) {
        return entry(entry, type).get();
    }

    protected <T extends Activity> ActivityController<T> entry(int entry, Class<T> type) {
        if (mine == null) {
            mineTab();
        }
        mine.findViewById(entry).performClick();
        return start(main, type);
    }

    /** Starts the screen the activity asked for last, which must be of that type. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** follow, keeping the controller, for a screen that acts on its return to the front. */
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(type, next).setup();
        settle(200);
        return started;
    }

    /** Makes one call of the app's API and waits for the server's answer. */
    protected static JSONObject call(Call call) {
        final String[] got = new String[1];
        call.make((code, result) -> got[0] = result);
        until(() -> got[0] != null);
        try {
            return new JSONObject(got[0]);
        } catch (JSONException e) {
            throw new AssertionError(got[0], e);
        }
    }

    protected interface Call {
        void make(NetUtil.HttpCallback callback);
    }

    /** A phone number no test has used in this run. */
    protected static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers phone (password 123456) through the app's API, with an optional invite code. */
    protected static void register(String phone, String invitecode) {
        call(cb -> CFHttp.getApi().getMobileCode(2, phone, cb));
        assertEquals(1, call(cb -> CFHttp.getApi().registUser(0, phone, "123456", phone,
                AccountApi.lastCode(phone), invitecode, "", cb)).optInt("code"));
    }

    /** A fresh user, logged in. */
    protected static String newUser() {
        String phone = newPhone();
        register(phone, "");
        login(phone, "123456");
        return phone;
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A row view of a list, once the list has laid it out in its window. */
    protected static View row(ListView list, int position) {
        until(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags a row of the list by (dx, dy) and lets go, as a finger does. */
    protected static void drag(ListView list, View row, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle(100);
    }

    /** Drags the last row up: the list reports scrolling, then idle with its end in view. */
    protected static void scrollToEnd(ListView list) {
        drag(list, row(list, list.getAdapter().getCount() - 1), 0, -200);
    }
}
