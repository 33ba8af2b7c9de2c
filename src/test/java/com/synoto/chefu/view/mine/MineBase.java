package com.synoto.chefu.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.view.MainActivity;
import com.synoto.chefu.view.MineFragment;

import org.robolectric.android.controller.ActivityController;

/**
 * The Mine tab's screens as a user reaches them: MainActivity on its fifth tab, an entry of
 * MineFragment tapped, and the screen it asks for started with that Intent.
 */
public abstract class MineBase extends AppTest {
    protected MainActivity main;
    protected View mine;

    /** MainActivity on the Mine tab; MineFragment's view goes to mine. */
    protected void mineTab() {
        main = startMain();
        mine = tab(main, 4, MineFragment.class).getView();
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
}
