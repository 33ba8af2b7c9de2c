/*
 * Shows a store picked by id from the intent. It closes if the id is missing or no user is logged
 * in. It fetches the store's full info with the user's token while a progress dialog shows. On
 * success it puts one of three pages into vp_content, chosen from the store's tag ids: rescue,
 * insurance, or the goods page (StoreInfoFragment). The goods fragment is always created and given
 * the info, because back handling and the buy button query it. The activity is registered with
 * EventBus from onCreate until onDestroy.
 */
package com.synoto.chefu.view.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.config.TrolleyConfig;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.http.callback.StoreAllInfoListener;
import com.synoto.chefu.view.SuangUtil;
import com.synoto.chefu.view.mall.MallEvent;
import com.synoto.chefu.view.mall.MallGoodsOldFragment;
import com.synoto.chefu.view.mall.TrolleyActivity;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商店信息界面
 */
public class StoreInfoActivity extends AppCompatActivity {

    /**
     * Intent extra key for the store id, read as a long with -1 when absent.
     */
    public static final String PARAM_STOREID = "store_id";
    boolean isShowHome = true;
    private long storeid = -1;
    private TextView tvCount;//当前购物车有多少商品
    /**
     * This fragment exists whenever setup completes, even when the rescue or insurance page is the
     * one shown.
     */
    private StoreInfoFragment goodsFragment;
    private Button btnBuy;
    private Button btnTrolley;
    private StoreAllInfo storeAllInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info2);
        storeid = getIntent().getLongExtra(PARAM_STOREID, -1);
        // -1 is the getLongExtra default, so it means the extra was not supplied.
        if (storeid == -1) {
            finish();
            CLog.d("门店ID为空");
        } else {
            if (!SuangUtil.hasLogin(this)) {
                finish();
            } else {
                initView();
                initListener();

                goodsFragment = new StoreInfoFragment();
                // Registered once the fragment exists; onDestroy unregisters it.
                EventBus.getDefault().register(this);

                getStoreInfo();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(MallEvent event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the trolley item count, or the empty-trolley text when the list has no items.
     */
    public void updateTrolley() {
        List<CoinItemInfo> datas = TrolleyConfig.getTrolley(this).getTrolleys();
        if (datas.size() > 0) {
            tvCount.setText("当前购物车有(" + datas.size() + ")商品");
        } else {
            tvCount.setText("购物车是空的");
        }

    }

    @Override
    public void onBackPressed() {
        // If the goods fragment is showing a sub-page, back returns it to its home view instead of
        // closing the activity.
        if(goodsFragment.notHome){
            goodsFragment.notHome = false;
            goodsFragment.showHome();
        }else{
            super.onBackPressed();
        }
    }

    private void switchPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace leaves only the chosen page in vp_content.
        fragmentTransaction.replace(R.id.vp_content, page);
        fragmentTransaction.commit();
    }

    private void initView() {
        tvCount = (TextView) findViewById(R.id.tv_count);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        btnTrolley = (Button) findViewById(R.id.btn_trolley);
    }

    /**
     * 获取商店的初始化信息
     */
    private void getStoreInfo() {
        // The progress dialog is hidden in both callbacks before the UI work is posted to the main
        // thread.
        NotifyUtil.showProgress(this);
        CFHttp.getApi().getStoreInfo(LoginListener.getUserinfo().getToken(), storeid, new StoreAllInfoListener(this) {
            @Override
            public void onGetSuccess(final StoreAllInfo info) {
                NotifyUtil.hideProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StoreInfoActivity.this.initStoreInfo(info);
                    }
                });
            }

            @Override
            public void onGetFail() {
                NotifyUtil.hideProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotifyUtil.toast(StoreInfoActivity.this, "获取商店信息失败");
                        finish();
                    }
                });
            }
        });
    }

    public void initStoreInfo(StoreAllInfo info) {
        storeAllInfo = info;
        // The goods fragment gets the info even when a rescue or insurance page is chosen below.
        goodsFragment.initStoreInfo(info);
        CLog.d("门店类型:" + info.getTagids());
        // tagids is a comma-separated string, tested as whole tags. For example, "7,8" gives
        // rescue, "6,7,8" (three tags) gives insurance, and "1,2" or "16,17" gives goods.
        String[] tags = info.getTagids().split(",");
        // Rescue is checked first, so a list with one or two tags that includes "7" is rescue even
        // if it also has "6". Any other list containing "6" is insurance.
        if (tags.length<=2&&Arrays.asList(tags).contains("7")) {//救援
            switchPage(new RescueFragment());
            RescueFragment.setStoreInfo(info);
        }else
        if (Arrays.asList(tags).contains("6")) {//保险
            InsureFragment fg = new InsureFragment();
            InsureFragment.setStoreInfo(info);
            switchPage(fg);
        }
        else {//购物
            switchPage(goodsFragment);
        }
    }

    private void initListener() {
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isVisible is true only while the goods fragment is added, not hidden and
                // attached to a window. In that case the button adds the current goods; otherwise
                // it opens the trolley.
                if (goodsFragment.isVisible()) {//判断当前是否在商品界面
                    // The goods come from the static MallGoodsOldFragment.getGoods, and the
                    // trolley is looked up with the application context.
                    TrolleyConfig.getTrolley(getApplication()).addGoods(MallGoodsOldFragment.getGoods());
                } else {
                    startActivity(new Intent(StoreInfoActivity.this, TrolleyActivity.class));
                }
            }
        });
        btnTrolley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StoreInfoActivity.this, TrolleyActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
