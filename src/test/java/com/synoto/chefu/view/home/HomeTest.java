/*
 * Checks the Home tab of MainActivity. The page at index 0 of vp_content is fetched through the
 * pager's FragmentPagerAdapter, its views are tapped, and each test checks the intent that a tap
 * starts or the pager page it switches to. Shared helpers reach a carousel's image views through
 * its CarouselAdapter and find a TextView by its text with a depth-first walk. The expected
 * titles, ids and counts are those of the backend's home data. A location fix is given or withheld
 * before MainActivity starts, which sets the city label and the store distances.
 */
package com.synoto.chefu.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.view.carousel.CarouselAdapter;
import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.view.MainActivity;
import com.synoto.chefu.view.mall.GoodsInfoActivity;
import com.synoto.chefu.view.news.NewsActivity;
import com.synoto.chefu.view.store.StoreInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Home tab: adverts, featured stores, today's news, menu, gift, search and city. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /** The view of the page at index of MainActivity's pager. */
    public static View page(MainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        // The result is that fragment's view, which is null if the fragment has not yet created
        // it.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return page.getView();
    }

    /** The image pages of a CarouselView. */
    static List<View> images(View carousel) {
        // A carousel's pages sit in its view_pager child, and its CarouselAdapter holds one image
        // view per page.
        return ((CarouselAdapter) ((ViewPager) carousel.findViewById(R.id.view_pager)).getAdapter()).getViews();
    }

    /** The first TextView under root showing text, or null. */
    public static TextView findText(View root, String text) {
        // Depth-first in child index order, so the first match in that order wins; text must not
        // be null, since equals is called on it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeShowsAdvertsFeaturedStoresAndTodaysNewsWhoseTapsOpenTheirPages() {
        MainActivity activity = startMain();
        View home = page(activity, 0);

        List<View> carousel = images(home.findViewById(R.id.cv_list));
        // Three adverts; tapping the second starts an ACTION_VIEW intent on its image address
        // under the backend's base URL.
        assertEquals(3, carousel.size());
        carousel.get(1).performClick();
        Intent link = next(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(backend.baseUrl() + "/img/ad_home_2.png", link.getDataString());

        LinearLayout stores = (LinearLayout) home.findViewById(R.id.ll_stores);
        assertEquals(3, stores.getChildCount());
        // Stores appear as children of ll_stores; the second one carries store id 2 into
        // StoreInfoActivity.
        assertEquals("途安汽修保养中心", text(stores.getChildAt(1), R.id.tv_title));
        stores.getChildAt(1).performClick();
        Intent store = next(activity, StoreInfoActivity.class);
        assertEquals(2L, store.getLongExtra("store_id", 0));

        TextView tip1 = (TextView) home.findViewById(R.id.tv_hometip1);
        TextView tip2 = (TextView) home.findViewById(R.id.tv_hometip2);
        // Each tip shows a news title; tapping the second passes its NewsItemInfo, id 402, as a
        // parcelable extra.
        assertEquals("杭州新增300个新能源充电桩, 覆盖主城六区", tip1.getText().toString());
        assertEquals("夏季用车: 空调异味的三个来源与处理办法", tip2.getText().toString());
        tip2.performClick();
        Intent news = next(activity, NewsActivity.class);
        assertEquals(402, ((NewsItemInfo) news.getParcelableExtra(NewsActivity.PARAM_NEWS)).getID());

        // AdType 2 slots and the AdType 3 carousel go through SuangUtil.advertEvent.
        home.findViewById(R.id.iv_store_2).performClick();
        // The second store slot opens store 3.
        assertEquals(3L, next(activity).getLongExtra("store_id", 0));
        List<View> mall = images(home.findViewById(R.id.cv_mall_list));
        assertEquals(2, mall.size());
        // The mall carousel holds two images, and the second opens goods 1002.
        mall.get(1).performClick();
        Intent goods = next(activity, GoodsInfoActivity.class);
        assertEquals(1002L, goods.getLongExtra("goods_id", 0));
    }

    @Test
    public void menuButtonOpensItsStoreTagTabAndMoreButtonsOpenStoreAndMall() {
        MainActivity activity = startMain();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        View home = page(activity, 0);
        // The menu button moves the pager to page 1 and selects its own tag tab there.
        home.findViewById(R.id.btn_menu_baoxian).performClick();
        settle(200);
        assertEquals(1, pager.getCurrentItem());
        TabLayout tags = (TabLayout) page(activity, 1).findViewById(R.id.tl_tbLayout);
        assertEquals("保险", tags.getTabAt(tags.getSelectedTabPosition()).getText().toString());

        // Each more button is tapped from page 0, so the page asserted afterwards is the one that
        // button switched to: 2 for the mall, 1 for stores.
        pager.setCurrentItem(0);
        home.findViewById(R.id.btn_mall_more).performClick();
        settle(200);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        home.findViewById(R.id.btn_mendian_more).performClick();
        settle(200);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void newUserGiftIsGivenOnceThenRefusedWithTheServersMessage() {
        MainActivity activity = startMain();
        View gift = page(activity, 0).findViewById(R.id.btn_newuser);
        // Cleared so that only a toast from this tap can end the wait.
        ShadowToast.reset();
        gift.performClick();
        // Without a logged-in user, the gift button only asks the user to log in.
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        newUser();
        // The first claim by the new user gets the server's success message, and a second claim
        // gets its refusal.
        gift.performClick();
        until(() -> "\u60a8\u7684\u65b0\u4eba\u793c\u5305\u5df2\u9886\u53d6\u6210\u529f\uff0c\u8bf7\u524d\u5f80\u7ea2\u5305/\u5361\u5238\u67e5\u770b.".equals(ShadowToast.getTextOfLatestToast()));
        gift.performClick();
        until(() -> "您已领取过新人礼包".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchDialogFillsTheSearchTextAndTheCityPickerChangesTheCity() {
        MainActivity activity = startMain();
        View home = page(activity, 0);
        TextView text = (TextView) home.findViewById(R.id.editText);
        home.findViewById(R.id.btn_search).performClick();
        settle(100);
        // The search dialog is a SearchFragment under the tag "home"; its search button copies the
        // query into editText and removes the fragment.
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
        ((EditText) search.getView().findViewById(R.id.et_content)).setText("保养");
        search.getView().findViewById(R.id.btn_search).performClick();
        settle(100);
        assertEquals("保养", text.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("home"));

        home.findViewById(R.id.btn_search).performClick();
        settle(100);
        ((SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("home"))
                .getView().findViewById(R.id.btn_cancel).performClick();
        settle(100);
        // Cancel also closes the dialog, and it empties the home search text that held the earlier
        // query.
        assertEquals("", text.getText().toString());

        TextView city = (TextView) home.findViewById(R.id.btn_location);
        // With no fix given, the city label keeps its not-located text until a city is picked in
        // the CityPicker fragment.
        assertEquals("未定位", city.getText().toString());
        city.performClick();
        settle(100);
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("CityPicker");
        findText(picker.getView(), "成都").performClick();
        settle(100);
        assertEquals("成都", city.getText().toString());
    }

    @Test
    public void searchDialogRecreatedByTheSystemKeepsItsHistoryAndCloses() {
        // The controller is kept so that the activity can be recreated, as the system does on a
        // configuration change.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        page(main.get(), 0).findViewById(R.id.btn_search).performClick();
        settle(100);
        View search = main.get().getSupportFragmentManager().findFragmentByTag("home").getView();
        ((EditText) search.findViewById(R.id.et_content)).setText("保养");
        search.findViewById(R.id.btn_search).performClick();
        settle(100);
        // Opening search again shows the dialog with the earlier query in its history.
        page(main.get(), 0).findViewById(R.id.btn_search).performClick();
        settle(100);

        // After recreate, the fragment found under "home" is the one the fragment manager rebuilt;
        // its first history tag must still be the earlier query.
        main.recreate();
        settle(300);
        search = main.get().getSupportFragmentManager().findFragmentByTag("home").getView();
        assertEquals("保养", ((TextView) ((ViewGroup) search.findViewById(R.id.tg_tags)).getChildAt(0)).getText().toString());
        search.findViewById(R.id.btn_cancel).performClick();
        settle(100);
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("home"));
    }

    @Test
    public void aFixWithoutACityShowsNoStoreDistanceAsTheLabelShowsNoCity() {
        // The fix is given before MainActivity starts. Per the test name it carries no city, so
        // the label stays not-located and the first store shows an empty distance.
        giveFix(false);

        View home = page(startMain(), 0);
        assertEquals("未定位", text(home, R.id.btn_location));
        LinearLayout stores = (LinearLayout) home.findViewById(R.id.ll_stores);
        assertEquals(3, stores.getChildCount());
        assertEquals("", text(stores.getChildAt(0), R.id.tv_distance));
    }
}
