/*
 * Hosts a mall screen with two fragments that swap in vp_content: a home/search page and a goods
 * page. MallEvent messages from EventBus drive the swap. Type 1 stores the event's goods
 * statically in MallGoodsOldFragment and shows the goods page; type 0 returns to the home page.
 * The bottom buy button adds the shown goods to the trolley while the goods page is visible, and
 * otherwise opens TrolleyActivity. The trolley summary text is refreshed on every resume. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.synoto.chefu.view.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.config.TrolleyConfig;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MallActivity extends AppCompatActivity {
    private FrameLayout frameLayout;
    private Button btnBuy;
    private MallHomeSearchFragment homeFragment;
    private MallGoodsOldFragment goodsFragment;
    private Button btnTrolley;
    private FrameLayout vpContent;
    boolean isShowHome = true;
    private TextView tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);

        initView();
        initListener();
        //open first page
        homeFragment = new MallHomeSearchFragment();
        goodsFragment = new MallGoodsOldFragment();

        // Registered after both fragments exist, because onMainMenu switches to them.
        EventBus.getDefault().register(this);//注册eventbus
        switchPage(homeFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(MallEvent event) {
        if (event.getType() == 1) {
            // The goods are stored before the switch so the goods page can read them when it is
            // shown.
            MallGoodsOldFragment.setGoods(event.getGoods());
            switchPage(goodsFragment);
            isShowHome = false;
            btnBuy.setText("加入购物车");
        } else if (event.getType() == 0) {
            switchPage(homeFragment);
            btnBuy.setText("结算");
            isShowHome = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here updates the count after returning from TrolleyActivity, where items may
        // have changed.
        updateTrolley();
    }

    public void updateTrolley() {
        List<CoinItemInfo> datas = TrolleyConfig.getTrolley(this).getTrolleys();
        // With 3 stored items the text reads "当前购物车有(3)商品"; with none it shows the empty message.
        if (datas.size() > 0) {
            tvCount.setText("当前购物车有(" + datas.size() + ")商品");
        } else {
            tvCount.setText("购物车是空的");
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the goods page returns to the home page instead of closing the activity.
        if (goodsFragment.isVisible()) {
            switchPage(homeFragment);
            btnBuy.setText("结算");
            isShowHome = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * replace removes whatever fragment is in vp_content; commit schedules the change rather than
     * applying it at once.
     */
    private void switchPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.vp_content, page);
        fragmentTransaction.commit();
    }

    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.vp_content);
        vpContent = (FrameLayout) findViewById(R.id.vp_content);
        tvCount = (TextView) findViewById(R.id.tv_count);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        btnTrolley = (Button) findViewById(R.id.btn_trolley);
    }

    private void initListener() {
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which page is showing is decided by the goods fragment's visibility.
                if (goodsFragment.isVisible()) {
                    //添加商品到购物车
                    TrolleyConfig.getTrolley(getApplication()).addGoods(MallGoodsOldFragment.getGoods());
                } else {
                    //跳转到购物车页面
                    Intent intent = new Intent(MallActivity.this, TrolleyActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnTrolley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到购物车页面
                Intent intent = new Intent(MallActivity.this, TrolleyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
