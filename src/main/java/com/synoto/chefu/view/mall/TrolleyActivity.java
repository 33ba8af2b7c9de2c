/*
 * Shows the shopping cart: it fetches the cart goods from the server, groups them by store for
 * TrolleyItemAdapter, and keeps the selected count and total price in the bottom bar current.
 * onCreate must run initView, then initListener, then initData, because the listeners and the data
 * callback use the adapter and views that initView creates. When the adapter reports a check
 * change, calcAmount runs. When it reports a removal, a delete request goes out and the screen
 * switches between the list and the empty view. The buy button hands the adapter's selected goods
 * to MallOrderActivity, and the static addGoods methods let other screens post one item to the
 * server cart.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.DPPX;
import com.dortafen.util.net.NetUtil;
import com.dortafen.util.view.hankkin.RefreshSwipeMenuListView;
import com.dortafen.util.view.hankkin.SwipeMenu;
import com.dortafen.util.view.hankkin.SwipeMenuCreator;
import com.dortafen.util.view.hankkin.SwipeMenuItem;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MallGoodsInfo;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.bean.TrolleyStoreInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetTrolleyGoodsListener;
import com.synoto.chefu.view.home.HomeMenuEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的购物车界面
 */
public class TrolleyActivity extends AppCompatActivity{


    private RefreshSwipeMenuListView rsContents;        //商品内容
    private LinearLayout vNull;                         //内容为空
    private Button btnBackmall;                         //返回商城
    private ImageButton btnBack;                        //返回
    private CheckBox cbAll;                             //全选框
    private TextView tvCount;                           //购买数量
    private TextView tvAmount;                          //购买总额
    private Button btnBuy;                              //购买

    /**
     * Created in initView; initListener, initData and calcAmount all dereference it, so it must
     * exist before any of them runs.
     */
    TrolleyItemAdapter trolleyAdapter;
    /**
     * The vp_content container whose fragment switchPage replaces.
     */
    FrameLayout frameLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trolley);
        // initView goes first because it creates trolleyAdapter and binds every view that
        // initListener and initData touch.
        initView();

        initListener();
        // Tapping the count label recomputes the count and total from the adapter's current
        // selection.
        tvCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcAmount();

            }
        });
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(MallEvent event){

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initData() {

        // The cart request is asynchronous, so the list keeps whatever the adapter already holds
        // until the callback fills it.
        CFHttp.getApi().getShoppingCar(new GetTrolleyGoodsListener(this) {
            @Override
            public void onGetSuccess(List<TrolleyGoodsInfo> datas) {
                CLog.d("购物车商品:" + datas);
                // A null list and an empty list are handled the same way: a toast appears and the
                // empty view replaces the list.
                if (datas == null || datas.size() == 0){
                    NotifyUtil.toast(TrolleyActivity.this, "购物车无商品");
                    rsContents.setVisibility(View.GONE);
                    vNull.setVisibility(View.VISIBLE);
                }else{
                    rsContents.setVisibility(View.VISIBLE);
                    vNull.setVisibility(View.GONE);

                    // Groups cart lines by store id. The first line from a store builds its
                    // TrolleyStoreInfo from that line's store name and image, and later lines are
                    // only appended. For example, lines from stores 7, 3 and 7 give two stores,
                    // with store 7 holding two goods.
                    HashMap<Long, TrolleyStoreInfo> trolleyMap = new HashMap<>();
                    for (TrolleyGoodsInfo i : datas){
                        TrolleyStoreInfo store = trolleyMap.get(i.getStoresid());
                        if (store == null){
                            store = new TrolleyStoreInfo();
                            store.setId(i.getStoresid());
                            store.setName(i.getStoresname());
                            store.setIcon(i.getStoresimg());
                            trolleyMap.put(i.getStoresid(), store);
                        }

                        store.getGoods().add(i);
                    }

                    // Store order follows HashMap key iteration, not the order the server returned
                    // the lines in.
                    List<TrolleyStoreInfo> adapterData = new ArrayList<>();
                    for (Long id : trolleyMap.keySet()){
                        adapterData.add(trolleyMap.get(id));
                    }
                    trolleyAdapter.setDatas(adapterData, 1);
                    // Needed so the list redraws with the newly grouped stores.
                    trolleyAdapter.notifyDataSetChanged();

                }
            }
        });

        // Posts a HomeMenuEvent with type 1 and the mall-more button id on the default EventBus,
        // then closes the cart.
        btnBackmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeMenuEvent event = new HomeMenuEvent();
                event.setEventtype(1);
                event.setEventCode(R.id.btn_mall_more);
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }
    /**
     * Builds the adapter and a three-item swipe menu (find similar, collect, delete), wires its
     * clicks and check changes, and starts with the empty view showing.
     */
    private void initDataOld() {
        trolleyAdapter = new TrolleyItemAdapter(this);
        rsContents.setAdapter(trolleyAdapter);


        notifyTrolleyUI();

        rsContents.setListViewMode(-1);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem similarItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                similarItem.setBackground(new ColorDrawable(getResources().getColor(R.color.color_grayBE)));
                // set item width
                similarItem.setWidth(DPPX.dip2px(getApplicationContext(), 100.0F));
                // set item title
                similarItem.setTitle("找相似");
                // set item title fontsize
                similarItem.setTitleSize(16);
                // set item title font color
                similarItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(similarItem);

                SwipeMenuItem collectItem = new SwipeMenuItem(
                        getApplicationContext());
                collectItem.setBackground(new ColorDrawable(getResources().getColor(R.color.color_orange)));
                collectItem.setWidth(DPPX.dip2px(getApplicationContext(), 80.0F));
                collectItem.setTitle("收藏");
                collectItem.setTitleSize(16);
                collectItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(collectItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.color_red)));
                deleteItem.setWidth(DPPX.dip2px(getApplicationContext(), 80.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };
        rsContents.setMenuCreator(creator);
        rsContents.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu index follows the order of the addMenuItem calls, so 2 is the delete
                // item; indexes 0 and 1 only reach the log.
                switch (index) {
                    case 2:
                        trolleyAdapter.removeData(position);
                        break;
                    default:
                        break;
                }
                CLog.e("csl_test", position + ";" + menu + ";" + index);
            }
        });


        trolleyAdapter.setOnChangeListener(new TrolleyItemAdapter.OnCheckItemChangeListener() {
            @Override
            public void onCheckChange() {
                calcAmount();
            }

            @Override
            public void onRemove(TrolleyGoodsInfo info) {

            }
        });

        vNull.setVisibility(View.VISIBLE);
        rsContents.setVisibility(View.GONE);
    }

    /**
     * Sums the quantities and prices over the adapter's selection, a map from goods to quantity.
     * At each step the line total and the running sum are turned into decimal strings and added
     * with BigDecimal, then turned back to double. For example, 9.9 × 2 followed by 5.5 × 1 gives
     * 19.8, then 19.8 + 5.5 = 25.3.
     */
    private void calcAmount() {
        MallBuyEvent e = trolleyAdapter.getNeedBuyGoods();
        Map<TrolleyGoodsInfo, Integer> needBuyItem = e.getBuyItem();

        int count = 0;

        double price = 0;
        for (TrolleyGoodsInfo i : needBuyItem.keySet()){
            int itemCount = needBuyItem.get(i);
            count += itemCount;
            BigDecimal b1 = new BigDecimal(""+i.getAmount() * itemCount);
            BigDecimal b2 = new BigDecimal(""+price);
            price = b1.add(b2).doubleValue();
        }

        // With nothing selected, the loop does not run and the bar shows ￥ 0.0 and 0.
        tvAmount.setText("￥ " + price);
        tvCount.setText("" + count);
    }

    private void notifyTrolleyUI() {
    }

    /**
     * Replaces whatever fragment sits in vp_content with page. commit only schedules the
     * transaction, so the swap happens after the current call returns.
     */
    private void switchPage(Fragment page){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.vp_content, page);
        fragmentTransaction.commit();
    }

    private void initView() {
        frameLayout = (FrameLayout)findViewById(R.id.vp_content);
        rsContents = (RefreshSwipeMenuListView)findViewById(R.id.rs_contents);
        rsContents.setListViewMode(-1);

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
        cbAll = (CheckBox)findViewById(R.id.cb_all);
        // Applies select-all or clear-all to the adapter, then redraws so each row's checkbox
        // reflects the new state.
        cbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbAll.isChecked()){
                    trolleyAdapter.checkAll();
                }else{
                    trolleyAdapter.checkNone();
                }
                trolleyAdapter.notifyDataSetChanged();
            }
        });
        tvCount = (TextView)findViewById(R.id.tv_count);
        tvAmount = (TextView)findViewById(R.id.tv_amount);
        btnBuy = (Button)findViewById(R.id.btn_buy);

        // Created here so that initListener, which runs next, can register its change listener on
        // it.
        trolleyAdapter = new TrolleyItemAdapter(this);
       rsContents.setAdapter(trolleyAdapter);

        vNull = (LinearLayout)findViewById(R.id.v_null);
        btnBackmall = (Button)findViewById(R.id.btn_backmall);
    }

    private void initListener() {



        // Both pull-to-refresh and load-more end the spinner immediately without reloading
        // anything.
        rsContents.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                rsContents.complete();
            }

            @Override
            public void onLoadMore() {
                rsContents.complete();
            }
        });
        trolleyAdapter.setOnChangeListener(new TrolleyItemAdapter.OnCheckItemChangeListener() {
            @Override
            public void onCheckChange() {
                // Runs on every check, quantity or selection change the adapter reports, keeping
                // the bottom bar in step.
                calcAmount();
                CLog.d("需要购买的项目" + trolleyAdapter.getNeedBuyGoods());
            }

            @Override
            public void onRemove(TrolleyGoodsInfo goods) {
                CLog.d("需要删除的项目:" + goods);
                // The delete request is keyed by the goods mid, and its result is only logged. The
                // visibility switch below runs at once on the adapter's current count, without
                // waiting for the server's reply.
                CFHttp.getApi().removeShoppingCar(goods.getMid(), new NetUtil.HttpCallback() {
                    @Override
                    public void onHttpResult(int code, String result) {
                        CLog.d("删除结果:" + result);
                    }
                });
                if (trolleyAdapter.getCount() == 0){
                    rsContents.setVisibility(View.GONE);
                    vNull.setVisibility(View.VISIBLE);
                }else{
                    rsContents.setVisibility(View.VISIBLE);
                    vNull.setVisibility(View.GONE);
                }
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the goods-to-quantity selection to the order screen and closes the cart.
                MallBuyEvent e = trolleyAdapter.getNeedBuyGoods();
                MallOrderActivity.startPay(TrolleyActivity.this, e.getBuyItem());

                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void addGoods(final Context context, MallGoodsInfo goodsInfo, MallGoodsInfo.AttrsBean bean, final int count){
        // Same as the five-argument form, with no completion callback.
        addGoods(context, goodsInfo, bean, count, null);
    }

    /**
     * As above; added, when given, runs once the server has stored the goods.
     */
    public static void addGoods(final Context context, MallGoodsInfo goodsInfo, MallGoodsInfo.AttrsBean bean, final int count, final Runnable added){
        // A null attribute bean sends id 0 and an empty attribute name.
        CFHttp.getApi().addShoppingCar(goodsInfo.getStoresid(), goodsInfo.getId(),
                bean == null ? 0L : bean.getId(),
                bean == null ? "" : bean.getName(),
                count, new NetUtil.HttpCallback() {
            @Override
            public void onHttpResult(int code, String result) {
                // Success needs both HTTP 200 and a JSON code of 1. A different JSON code shows
                // the server's msg, or 请求失败 if it is absent. A non-200 status or an unparsable
                // body falls through to the generic failure toast.
                if (code == 200){
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("code", 0) == 1){
                            NotifyUtil.toast(context, "添加成功, 请到购物车查看");
                            if (added != null) {
                                // Runs only on success, after the toast.
                                added.run();
                            }
                            return;
                        }else{
                            NotifyUtil.toast(context, json.optString("msg", "请求失败"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                NotifyUtil.toast(context, "请求失败");
            }
        });
    }
}
