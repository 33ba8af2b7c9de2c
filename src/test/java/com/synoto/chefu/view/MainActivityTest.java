/*
 * Covers MainActivity's shell: five tabs over a ViewPager, page switches driven by HomeMenuEvent
 * posts on the default EventBus, and the double back press that closes the app. start builds the
 * activity and waits briefly so the first page can load, and current returns the pager's page only
 * once its fragment is added and has a view.
 */
package com.synoto.chefu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jpeng.jptabbar.JPTabBar;
import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.view.home.HomeMenuEvent;
import com.synoto.chefu.view.home.StoreFragment;
import com.synoto.chefu.view.mall.MallHomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's start: MainActivity with its five tabs, menu events and the double back press. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The short wait after setup lets the first page and its start-up work settle before the
        // test looks at it.
        settle(300);
        return controller.get();
    }

    /** The page the pager shows, once its view is made. */
    private static Fragment current(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        // getItem is asked for the current position, and the result counts only if it is added and
        // has a view; otherwise null is returned.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.isAdded() && page.getView() != null ? page : null;
    }

    @Test
    public void startsWithFiveTabsAndSelectingATabShowsItsPage() {
        MainActivity activity = start();
        JPTabBar tabs = (JPTabBar) activity.findViewById(R.id.jp_menu);
        assertEquals(5, tabs.getChildCount());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        assertEquals(0, pager.getCurrentItem());
        // Tabs are clicked from 4 down to 0, starting from page 0, so every click moves the pager
        // to a different page.
        for (int i = 4; i >= 0; i--) {
            ((ViewGroup) tabs).getChildAt(i).performClick();
            settle(100);
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(current(activity));
        }
        // Setting the pager directly, without the tab bar, also brings its page up; index 2 is the
        // mall page.
        pager.setCurrentItem(2);
        settle(100);
        assertTrue(current(activity) instanceof MallHomeFragment);
    }

    @Test
    public void homeMenuEventsSwitchToTheStoreAndMallTabs() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        HomeMenuEvent menu = new HomeMenuEvent();
        // Code 0 with the default event type moves the pager to page 1, the store page.
        menu.setEventCode(0);
        EventBus.getDefault().post(menu);
        settle(200);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(current(activity) instanceof StoreFragment);

        HomeMenuEvent more = new HomeMenuEvent();
        // Type 1 with the mall "more" button's ID as code moves the pager to page 2.
        more.setEventtype(1);
        more.setEventCode(R.id.btn_mall_more);
        EventBus.getDefault().post(more);
        settle(200);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void oneBackPressToastsTwoWithinASecondClose() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("再次点击关闭应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes straight after the first with no wait, so it falls within the
        // one-second window and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
