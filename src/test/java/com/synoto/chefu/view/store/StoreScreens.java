package com.synoto.chefu.view.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the store tests share: screens started as the app starts them and closed after each test,
 * and the store page and its project rows.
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

    /** The order the backend stored for the id an order screen was opened with. */
    protected JsonObject order(Intent orderScreen) {
        return backend.db.find("orders", "OrderID", orderScreen.getStringExtra("PARAM_ORDERID"));
    }
}
