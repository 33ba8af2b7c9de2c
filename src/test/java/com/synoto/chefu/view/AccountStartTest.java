/*
 * Covers what the app does for the account when MainActivity or LoginActivity opens: logging in
 * from a saved token and checking the server's app version. Every screen is started through start,
 * which records its controller so that teardown can pause, stop and destroy it. serverVersion
 * edits the backend's appversion seed in place after keeping a deep copy, and teardown writes the
 * copied keys back. The tests wait on callbacks and toasts with until, and on the tagged update
 * dialog through updateDialog.
 */
package com.synoto.chefu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.config.LoginConfig;
import com.synoto.chefu.http.callback.LoginListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the app does on start for the account: auto-login from the saved token and the version check. */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest extends AppTest {
    /**
     * Controllers of the screens a test has started, in start order; the turning test relies on
     * index 0 being its only screen.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Copy of the appversion seed taken before a test changes it. It stays null when the seed was
     * left alone, and then teardown restores nothing.
     */
    private JsonObject versionBefore;

    @After
    public void destroyScreensAndRestoreVersion() {
        for (ActivityController<?> c : started) {
            // Each screen is taken down through pause, stop and destroy, so none outlives its
            // test.
            c.pause().stop().destroy();
        }
        if (versionBefore != null) {
            JsonObject version = (JsonObject) backend.db.seed("appversion");
            for (String key : versionBefore.keySet()) {
                // The keys are written back onto the same seed object the backend holds, so later
                // tests see the original version.
                version.add(key, versionBefore.get(key));
            }
        }
    }

    private <T extends android.app.Activity> T start(Class<T> screen) {
        Context app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so the screen's start-up requests are already sent
        // when this returns.
        ActivityController<T> c = Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
        started.add(c);
        return c.get();
    }

    /** The seed's user logged in once: only the token stays saved, as after a restart. */
    private static String savedToken() {
        String token = login().getToken();
        logout();
        return token;
    }

    private void serverVersion(String version, int uptype, String remark) {
        JsonObject seed = (JsonObject) backend.db.seed("appversion");
        // The copy is taken before any property is changed; a deep copy is needed because the seed
        // object is changed in place.
        versionBefore = seed.deepCopy();
        seed.addProperty("version", version);
        seed.addProperty("uptype", uptype);
        seed.addProperty("remark", remark);
    }

    private static UpdateDialog updateDialog(MainActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("dialog");
        // Returns null until a fragment tagged "dialog" is an UpdateDialog whose view exists, so
        // it can serve directly as a wait condition.
        return f instanceof UpdateDialog && f.getView() != null ? (UpdateDialog) f : null;
    }

    @Test
    public void savedTokenLogsInThroughMainActivityAndKeepsTheToken() {
        String token = savedToken();
        start(MainActivity.class);
        until(() -> LoginListener.getUserinfo() != null);
        assertEquals("13800000000", LoginListener.getUserinfo().getMobilephone());
        // The user loaded on start carries the same token that was saved, and the token stays
        // stored in LoginConfig afterwards.
        assertEquals(token, LoginListener.getUserinfo().getToken());
        assertEquals(token, LoginConfig.getLoginParams(RuntimeEnvironment.getApplication()).getLoginToken());
    }

    @Test
    public void savedTokenLogsInThroughLoginActivityWhichOpensMain() {
        String token = savedToken();
        LoginActivity a = start(LoginActivity.class);
        // The wait ends once LoginActivity has asked for another screen; next then checks that it
        // is MainActivity.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(token, LoginListener.getUserinfo().getToken());
    }

    @Test
    public void staleTokenLoadsNobodyAndToasts() {
        // A token the backend does not know is stored directly, without any login.
        LoginConfig.getLoginParams(RuntimeEnvironment.getApplication()).setLoginToken("stale0token");
        start(MainActivity.class);
        // MainActivity and LoginActivity each show their own toast for the refused token, so both
        // are awaited separately.
        until(() -> ShadowToast.showedToast("登录已失效, 请重新登录"));
        LoginActivity a = start(LoginActivity.class);
        until(() -> ShadowToast.showedToast("登录错误"));
        // The short wait lets any late answer arrive before the test checks that no user was
        // loaded and no screen was opened.
        settle(200);
        assertNull(LoginListener.getUserinfo());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void newerForcedVersionShowsTheRemarkWithoutCancelAndUpdateOpensTheUrl() {
        // uptype 1 gives a dialog with the cancel button gone, so the update can only be accepted.
        serverVersion("7", 1, "新增了预约功能");
        MainActivity a = start(MainActivity.class);
        until(() -> updateDialog(a) != null);
        View dialog = updateDialog(a).getView();
        assertEquals("新增了预约功能", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_commit).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Accepting opens the apk address under the backend's base URL with ACTION_VIEW.
        assertEquals(backend.baseUrl() + "/img/chefu.apk", open.getDataString());

        // Turned, the screen is made again and the dialog with it, still showing the same update.
        ActivityController<?> screen = started.get(0);
        // recreate destroys and rebuilds the activity, so the dialog must come back from saved
        // state or a fresh version check.
        screen.recreate();
        MainActivity turned = (MainActivity) screen.get();
        until(() -> updateDialog(turned) != null);
        assertEquals("新增了预约功能", text(updateDialog(turned).getView(), R.id.tv_content));
        assertFalse(turned.isFinishing());
    }

    @Test
    public void sameVersionShowsNoDialogAndAnOptionalOneCanBeCancelled() {
        MainActivity a = start(MainActivity.class);
        // With the seed left as it is, a full second of waiting still brings no dialog.
        settle(1000);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));

        // uptype 0 with a different version gives a dialog whose cancel button is visible, and
        // cancelling removes the fragment without closing the screen.
        serverVersion("8", 0, "可选更新");
        MainActivity b = start(MainActivity.class);
        until(() -> updateDialog(b) != null);
        View cancel = updateDialog(b).getView().findViewById(R.id.btn_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        settle(200);
        assertNull(b.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(b.isFinishing());
    }
}
