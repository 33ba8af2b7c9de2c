/*
 * Main screen: a ViewPager holds five fragment pages, and a JPTabBar bound to it takes titles and
 * icons from the annotated arrays, in the same order as the pages. HomeMenuEvent messages from
 * EventBus switch pages, with registration lasting from onCreate to onDestroy. On creation
 * SuangUtil.autoLogin and checkApp are also called. Leaving takes two back presses within one
 * second.
 */
package com.synoto.chefu.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.view.home.HomeAdapter;
import com.synoto.chefu.view.home.HomeFragment;
import com.synoto.chefu.view.home.HomeMenuEvent;
import com.synoto.chefu.view.home.StoreFragment;
import com.synoto.chefu.view.mall.MallHomeFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面
 */
public class MainActivity extends AppCompatActivity {

    /**
     * JPTabBar reads these annotated arrays; entry i of each describes page i, so their order and
     * length must match pages.
     */
    @Titles
    private static final int[] menuTitles = {R.string.main_menu_home, R.string.main_menu_store,
            R.string.main_menu_mall, R.string.main_menu_discovery, R.string.main_menu_mine};
    @SeleIcons
    private static final int[] menuSelectIcon = {R.mipmap.btn_menu_home_on, R.mipmap.btn_menu_store_on,
            R.mipmap.btn_menu_city_on, R.mipmap.btn_menu_discovery_on, R.mipmap.btn_menu_mine_on};
    @NorIcons
    private static final int[] menuNormalIcons = {R.mipmap.btn_menu_home_off,
            R.mipmap.btn_menu_store_off, R.mipmap.btn_menu_city_off, R.mipmap.btn_menu_discovery_off,
            R.mipmap.btn_menu_mine_off};

    private ViewPager vpContent;
    private JPTabBar jpMenu;
    private ArrayList<Fragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        pages.add(new HomeFragment());
        pages.add(new StoreFragment());
        pages.add(new MallHomeFragment());
        pages.add(new DiscoveryFragment());
        pages.add(new MineFragment());
        vpContent.setAdapter(new HomeAdapter(getSupportFragmentManager(), pages));
        // Binds the tab bar to vpContent after the adapter is set.
        jpMenu.setContainer(vpContent);
        jpMenu.setSelectedColor(0xffff842e);
        jpMenu.setTabTextSize(12);
        EventBus.getDefault().register(this);
        SuangUtil.autoLogin(this, null);
        SuangUtil.checkApp(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(HomeMenuEvent e) {
        // Type 0 opens page 1 and selects a tab in StoreFragment by event code; the cast holds
        // because onCreate added a StoreFragment at index 1. Other types treat the code as a
        // button id: btn_mendian_more opens page 1, btn_mall_more page 2, and any other id does
        // nothing.
        if (e.getEventtype() == 0) {
            vpContent.setCurrentItem(1);
            ((StoreFragment) pages.get(1)).selectTab(e.getEventCode());
        } else {
            switch (e.getEventCode()) {
                case R.id.btn_mendian_more:     //门店更多
                    vpContent.setCurrentItem(1);
                    break;
                case R.id.btn_mall_more:
                    vpContent.setCurrentItem(2);

                    break;
            }
        }
    }

    private void initView() {
        vpContent = (ViewPager) findViewById(R.id.vp_content);
        jpMenu = (JPTabBar) findViewById(R.id.jp_menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Time of the last back press that only showed the prompt; its start value of 0 makes the
     * first press always prompt.
     */
    long lastBackTime = 0;

    @Override
    public void onBackPressed() {
        // For example, a press at 5000 ms toasts and stores 5000; a press at 5600 is 600 ms later
        // and exits, while one at 6200 is 1200 ms later and prompts again.
        if (System.currentTimeMillis() - lastBackTime >= 1000) {
            lastBackTime = System.currentTimeMillis();
            NotifyUtil.toast(this, "再次点击关闭应用");
        } else {
            super.onBackPressed();
        }
    }
}
