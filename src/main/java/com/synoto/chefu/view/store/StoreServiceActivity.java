/*
 * Hosts a StoreServiceFragment for one store and service project, shows the running total of the
 * selected goods, and turns that selection into an order. The store and the project arrive as
 * parcelable intent extras and are handed to the fragment. StoreBuyEvent posts on the EventBus
 * update the totals and are kept as the latest selection. The buy button calls createOrder, which
 * reads that event, builds one detail row per good, sends the order and opens the order page on
 * success.
 */
package com.synoto.chefu.view.store;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CarAddrInfo;
import com.synoto.chefu.bean.CarStoreServerItem;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.CreateOrderListener;
import com.synoto.chefu.view.order.OrderInfoActivity;

import java.math.BigDecimal;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店服务类型列表
 */

public class StoreServiceActivity extends AppCompatActivity {
    private Button btnBuy;
    private FrameLayout vpContent;
    private StoreAllInfo storeInfo ;

    public static final String PARAM_STORE = "store_info";
    public static final String PARAM_TYPE = "store_type";
    StoreAllInfo.ProjectsBean servertype ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_service);
        // Both extras are read before the fragment is built, since it receives them through
        // setStoreInfo. createOrder later uses storeInfo and servertype as well.
        storeInfo = getIntent().getParcelableExtra(PARAM_STORE);
        servertype = getIntent().getParcelableExtra(PARAM_TYPE);
        initView();
        initListener();
        storeFragment = new StoreServiceFragment();
        storeFragment.setStoreInfo (storeInfo,servertype);
        switchPage(storeFragment);
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(StoreServiceActivity.this);
    }

    /**
     * Runs on the main thread because it updates views. Each event replaces buyEvent, so
     * createOrder uses the latest selection. For goods priced 10 (original 15) times 2 and 5
     * (original 8) times 1, it shows a count of 3, a price of 25.0 and an original price of 38.0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(StoreBuyEvent e) {
        buyEvent = e ;
        Map<CarStoreServerItem.Goods, Integer> needBuyItem = e.getBuyItem();
        int count = 0 ;
        double price = 0d;
        double oprice = 0d ;
        for (CarStoreServerItem.Goods i : needBuyItem.keySet()
             ) {
            int itemCount = needBuyItem.get(i);
            count+=itemCount;
            // Each line total is multiplied and added through BigDecimal built from decimal
            // strings, so the running sum adds exact decimals, e.g. "0.1" + "0.2" gives 0.3 rather
            // than 0.30000000000000004.
            price = new BigDecimal("" + i.getPrice()).multiply(new BigDecimal(itemCount)).add(new BigDecimal( ""+price )).doubleValue() ;
            oprice = new BigDecimal("" + i.getOprice()).multiply(new BigDecimal(itemCount)).add(new BigDecimal( ""+oprice )).doubleValue() ;
        }

        tvAmount.setText("￥ "+price);
        tvOprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOprice.setText("原价"+oprice);
        btnBuy.setText("去结算("+count+")件");

    }

    boolean isShowHome = true;
    private StoreServiceFragment storeFragment;
    private StoreBuyEvent buyEvent = null ;

    /**
     * When no event has arrived, or the event holds no goods, it sends nothing and shows a hint.
     * Otherwise each good becomes one JSON row with its unit price, store id, quantity, name,
     * goods id and chosen spec, with Attach left empty when no spec was picked. amount sums price
     * times quantity in the same way as onMainMenu.
     */
    public void createOrder(){
        if (buyEvent!=null&&buyEvent.getBuyItem()!=null&&buyEvent.getBuyItem().size()!=0){
            Map<CarStoreServerItem.Goods, Integer> buyItem = buyEvent.getBuyItem();
            Map<CarStoreServerItem.Goods, String> goodsAttr = buyEvent.getGoodsAttr();
            double amount = 0d;
            JSONArray details = new JSONArray();
            try {
            for (CarStoreServerItem.Goods i :buyItem.keySet()
                 ) {
                JSONObject goodsRow = new JSONObject();
                goodsRow.put("Amount",i.getPrice());
                goodsRow.put("StoresID",storeInfo.getId());
                goodsRow.put("Num",buyItem.get(i));
                goodsRow.put("Name",i.getName());
                goodsRow.put("GoodsID",i.getId());
                goodsRow.put("Attach",goodsAttr.containsKey(i)?goodsAttr.get(i):"");
                details.put(
                        goodsRow
                );

                amount=new BigDecimal(""+i.getPrice()).multiply(new BigDecimal(buyItem.get(i))).add(new BigDecimal(""+amount)).doubleValue();

            }

            }catch (JSONException e){
                e.printStackTrace();
            }
            CLog.d("开始创建订单:"+amount + ";"+details.toString());
            // Without car and address info, the name, phone and address are sent as empty strings
            // and the flag that follows is 0; with that info the flag is 1.
            CarAddrInfo carAddrInfo = buyEvent.getCarinfo();
            CFHttp.getApi().createOrder(
                    amount,
                    "门店订单",
                    storeInfo.getId(),
                    carAddrInfo==null?"":carAddrInfo.getUsername(),
                    carAddrInfo==null?"":carAddrInfo.getPhone(),
                    carAddrInfo==null?"":carAddrInfo.getAddr(),
                   carAddrInfo==null?0:1,
                    servertype.getId(),
                    "",
                    "",
                    "",
                   "",
                    0 ,
                    details,
                    new CreateOrderListener() {
                        @Override
                        public void onSuccess(String orderid, String code) {
                            CLog.d("订单创建成功:"+orderid + ";"+code);

                            Intent intent  = new Intent(StoreServiceActivity.this,OrderInfoActivity.class);
                            intent.putExtra("PARAM_ORDERID",orderid);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFail(String msg) {
                            NotifyUtil.toast(StoreServiceActivity.this,""+msg);
                        }
                    }
            );
        }else {
            NotifyUtil.toast(StoreServiceActivity.this,"您还没有选择商品");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }


    private TextView tvAmount ;
    private TextView tvOprice ;
    /**
     * Replaces whatever fragment is in vp_content with page.
     */
    private void switchPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.vp_content, page);
        fragmentTransaction
                .commit();
    }

    private void initView() {
        btnBuy = (Button) findViewById(R.id.btn_buy);
        vpContent = (FrameLayout) findViewById(R.id.vp_content);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvOprice = (TextView) findViewById(R.id.tv_oprice);
    }

    private void initListener() {
    btnBuy.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            createOrder();
        }
    });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
