/*
 * Shows one mall item's detail page and the purchase actions below it. The item id comes from the
 * launching intent, and the page runs only when that id is present and a user is logged in.
 * GoodsInfoFragment is placed in the content frame, and the item detail is then fetched from the
 * server and passed to it. The loaded item is kept in goodsInfo, and every button that needs it
 * refuses to act until it is set. Buy goes through the type dialog, then a store lookup, then the
 * order screen; add-to-cart goes through the same dialog, then the cart add, then a badge refresh.
 */
package com.synoto.chefu.view.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.DPPX;
import com.dortafen.util.view.BadgeView;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MallGoodsInfo;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.http.callback.MallGoodsInfoListener;
import com.synoto.chefu.http.callback.StoreAllInfoListener;
import com.synoto.chefu.view.SuangUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsInfoActivity extends AppCompatActivity {


    /**
     * Intent extra key for the item id. The caller must put a long; when the key is absent, the
     * default of -1 makes onCreate close the page.
     */
    public static final String PARAM_GOODSID="goods_id";
    boolean isShowHome=true;

    private Button btnBuy;
    private Button btnAddcar;
    private TextView btnCar;
    private TextView btnStore;
    private ImageButton btnBack;
    private FrameLayout vpContent;
    private BadgeView bvCar;

    private GoodsInfoFragment goodsFragment;

    /**
     * -1 means no id was supplied. Any other value is sent to the detail request and to the
     * fragment's voucher query.
     */
    private long goodsid=-1;
    /**
     * Stays null until the detail request succeeds. The buy, add-to-cart and store buttons check
     * it before doing anything.
     */
    private MallGoodsInfo goodsInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mallgoods_info);
        SuangUtil.getUserOrLogin(this);
        goodsid=getIntent().getLongExtra(PARAM_GOODSID,-1);
        // With no id, the activity closes before any view, listener or EventBus setup happens.
        if (goodsid==-1){
            finish();
            CLog.d("门店ID为空");
        }else {
            // Without a login the page closes here, so the token lookups further down always have
            // a user to read from.
            if (!SuangUtil.hasLogin(this)){
                finish();
                return;
            }
            // Order matters: initListener attaches to the buttons bound by initView, and
            // refreshCarCount writes to the badge that initView creates.
            initView();
            initListener();
            refreshCarCount();
            // The id is handed to the fragment before it is attached. The fragment uses it for the
            // voucher query.
            goodsFragment=new GoodsInfoFragment();
            goodsFragment.setGoodsID(goodsid);
            // Registration happens only on this path; onDestroy unregisters.
            EventBus.getDefault().register(this);

            // 初始化商品信息布局
            switchPage(goodsFragment);
            // 获取商品信息
            getGoodsInfo();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(MallEvent event){
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * replace removes whatever fragment the vp_content frame holds. The commit runs
     * asynchronously, so the fragment's views may not exist yet when this returns.
     */
    private void switchPage(Fragment page){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.vp_content, page);
        fragmentTransaction.commit();
    }
    private void initView(){
        btnBuy=(Button)findViewById(R.id.btn_buy);
        btnBack=(ImageButton)findViewById(R.id.btn_back);
        vpContent=(FrameLayout)findViewById(R.id.vp_content);
        vpContent=(FrameLayout)findViewById(R.id.vp_content);
        btnStore=(TextView)findViewById(R.id.btn_store);
        btnCar=(TextView)findViewById(R.id.btn_car);
        btnBuy=(Button)findViewById(R.id.btn_buy);
        btnAddcar=(Button)findViewById(R.id.btn_addcar);

        // 初始化购物车数量角标
        bvCar = new BadgeView(GoodsInfoActivity.this, btnCar);
        bvCar.setBadgeBackgroundColor(Color.RED);
        bvCar.setTextSize(10);
        bvCar.setBadgePosition(2);
        // Pulls the badge up by 4dp, converted to pixels for the current screen density.
        bvCar.setBadgeMargin(0, DPPX.dip2px(this,-4));
    }
    /**
     * Both callbacks hide the progress indicator. View work is posted with runOnUiThread, so it
     * runs on the main thread whichever thread calls back.
     */
    private void getGoodsInfo(){
        NotifyUtil.showProgress(this);
        CFHttp.getApi().getMallGoodsDetail(goodsid, new MallGoodsInfoListener(this) {
            @Override
            public void onGetSuccess(final MallGoodsInfo info){
                NotifyUtil.hideProgress();

                GoodsInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initGoods(info);
                    }
                });
            }

            @Override
            public void onGetFail() {
                NotifyUtil.hideProgress();
                GoodsInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotifyUtil.toast(GoodsInfoActivity.this,"获取商品信息失败");
                        // A failed detail load closes the page, because none of the actions can
                        // work without the item.
                        finish();
                    }
                });
            }
        });
    }
    /**
     * Stores the item for the button handlers, then hands it to the fragment to fill its views.
     */
    public void initGoods(MallGoodsInfo info){
        goodsInfo=info;
        goodsFragment.initGoodsInfo(info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initListener(){
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type dialog lists the loaded item's attributes, so it waits for the item.
                if (goodsInfo==null){
                    NotifyUtil.toast(GoodsInfoActivity.this,"正在获取商品信息");
                    return;
                }
                // 选择商品
                GoodsTypeDialog dialog=GoodsTypeDialog.newInstance(goodsInfo);
                dialog.setGoodsCheckListener(new GoodsTypeDialog.OnGoodsCheckListener() {
                    @Override
                    public void onCheckGoods(final MallGoodsInfo.AttrsBean goods, final int count) {
                        // Buying needs the store's name and logo for the order line, so the store
                        // is looked up before the order is built.
                        getStoreInfo(goods,count);
                    }
                });
                dialog.show(getSupportFragmentManager(),"goodtypedialog");
            }
        });
        btnCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GoodsInfoActivity.this,TrolleyActivity.class);
                startActivity(intent);
            }
        });
        btnAddcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type dialog lists the loaded item's attributes, so it waits for the item.
                if (goodsInfo==null){
                    NotifyUtil.toast(GoodsInfoActivity.this,"正在获取商品信息");
                    return;
                }
                // 选择商品
                GoodsTypeDialog dialog=GoodsTypeDialog.newInstance(goodsInfo);
                dialog.setGoodsCheckListener(new GoodsTypeDialog.OnGoodsCheckListener() {
                    @Override
                    public void onCheckGoods(final MallGoodsInfo.AttrsBean goods, final int count) {
                        if (goodsInfo!=null)
                        {
                            // The Runnable runs after the add completes, which lets the badge
                            // count include the new item.
                            TrolleyActivity.addGoods(GoodsInfoActivity.this,goodsInfo,goods,count,new Runnable() {
                                @Override
                                public void run() {
                                    // Re-reads the cart count from the server once it holds the
                                    // goods, so the badge matches the cart after adding.
                                    refreshCarCount();
                                }
                            });
                            // Plays the add-to-cart animation toward the cart button. It starts
                            // right away, without waiting for the server.
                            SuangUtil.trolleyAnim(GoodsInfoActivity.this,btnCar);
                        }
                        else
                            NotifyUtil.toast(GoodsInfoActivity.this,"正在读取商品信息");
                    }
                });
                dialog.show(getSupportFragmentManager(),"goodtypedialog");

            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsInfo==null){
                    NotifyUtil.toast(GoodsInfoActivity.this,"正在获取商品信息");
                }else {
                    Intent intent=new Intent(GoodsInfoActivity.this,MallStoreInfoActivity.class);
                    // MallStoreInfoActivity reads the store id from the "store_id" extra.
                    intent.putExtra("store_id",goodsInfo.getStoresid());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Uses the logged-in user's token and the store id of the loaded item. It is reached only from
     * the buy dialog, after goodsInfo has been checked. On failure it shows a toast and leaves the
     * page open.
     */
    private void getStoreInfo(final MallGoodsInfo.AttrsBean goods, final int count){
        CFHttp.getApi().getStoreInfo(LoginListener.getUserinfo().getToken(), goodsInfo.getStoresid(), new StoreAllInfoListener(this) {
            @Override
            public void onGetSuccess(StoreAllInfo storeinfo) {
                buyGoods(storeinfo,goods,count);
            }



            @Override
            public void onGetFail() {
                GoodsInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotifyUtil.toast(GoodsInfoActivity.this,"获取商品信息失败");
                    }
                });
            }
        });


    }

    /**
     * Builds a one-entry map from the cart line to its quantity. For example, choosing an
     * attribute with count 2 gives {line: 2}. Item fields come from goodsInfo, store name and logo
     * come from storeinfo, and the attribute name and id come from the chosen attribute. The map
     * is then handed to MallOrderActivity.startPay.
     */
    private void buyGoods(StoreAllInfo storeinfo,MallGoodsInfo.AttrsBean goods, int count){
        Map<TrolleyGoodsInfo, Integer> data = new HashMap<>();
        TrolleyGoodsInfo good = new TrolleyGoodsInfo();
        good.setImgurl(goodsInfo.getImgurl());
        good.setMid(goodsInfo.getId());
        good.setAmount(goods.getAmount());
        good.setPrice(goods.getAmount());
        good.setName(goodsInfo.getName());
        good.setId(goodsInfo.getId());
        good.setStoresid(goodsInfo.getStoresid());
        good.setCourierfees(goodsInfo.getCourierfees());
        good.setRemark(goodsInfo.getRemark());
        good.setStoresname(storeinfo.getName());
        good.setStoresimg(storeinfo.getLogo());
        good.setAttr(""+goods.getName());
        good.setAttrid(goods.getId());
        data.put(good, count);
        MallOrderActivity.startPay(GoodsInfoActivity.this,data);
    }

    /**
     * Reloads the user info, then sets the badge from its cart count. A count of 3 shows "3", a
     * count of 0 hides the badge, and a failed or registration-needed reply also hides it.
     */
    void refreshCarCount(){
        SuangUtil.refreshUserInfo(this, new LoginListener(this) {
            @Override
            public void onLoginSuccess() {
                if (LoginListener.getUserinfo().getShopcartcount()>0) {
                    bvCar.setText(""+LoginListener.getUserinfo().getShopcartcount());
                    bvCar.show();
                }
                else
                    bvCar.hide();
            }

            @Override
            public void onLoginFail() {
                bvCar.hide();
            }

            @Override
            public void onNeedRegist(String data) {
                bvCar.hide();
            }
        });
    }
}
