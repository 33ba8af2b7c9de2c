/*
 * Shows a checkout screen for goods handed in through startPay, lists them grouped by store, fills
 * in the user's default delivery address and, on commit, creates one order per store. startPay
 * puts the goods map in a static field before starting the activity, and onCreate reads it while
 * building the screen. The adapter's current selection, from getNeedBuyGoods, drives both the
 * totals in calcAmount and the orders sent by buyAll. Each created order removes its goods from
 * the cart. Once every store's order has answered, the screen opens the order detail or the order
 * list, or shows the failure.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.TrolleyGoodsInfo;
import com.synoto.chefu.bean.TrolleyStoreInfo;
import com.synoto.chefu.bean.UserAddrInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.CreateOrderListener;
import com.synoto.chefu.http.callback.GetUserAddrListener;
import com.synoto.chefu.view.order.OrderActivity;
import com.synoto.chefu.view.order.OrderInfoActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOrderActivity extends AppCompatActivity {

    /**
     * Passed from startPay to onCreate through this static field rather than through the Intent,
     * so it must be set before the activity starts; keys are goods and values are quantities.
     */
    private static Map<TrolleyGoodsInfo,Integer> needPayGoods=new HashMap();

    private ImageButton btnBack;
    private LinearLayout btnAddr;
    private TextView tvAddr;
    private ListView lvGoods;
    private TextView tvCount;
    private TextView tvAmount;
    private Button btnCommit;
    private LinearLayout btnLocation;
    private TextView tvUser;


    /**
     * The field is assigned even when goods is null or empty, but the activity starts only when
     * there is at least one item; otherwise the call just logs and returns.
     */
    public static void startPay(Context context, Map<TrolleyGoodsInfo,Integer> goods){
        needPayGoods=goods;
        if (needPayGoods==null || needPayGoods.size()==0){
            CLog.d("没有商品需要购买");
            return;
        }
        Intent intent=new Intent(context,MallOrderActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mallorder);
        // Order matters: initView creates the adapter that initData fills and that initListener
        // attaches its change listener to.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        btnBack=findViewById(R.id.btn_back);
        btnAddr=findViewById(R.id.btn_addr);
        btnLocation=findViewById(R.id.btn_location);
        tvUser=findViewById(R.id.tv_user);
        tvAddr=findViewById(R.id.tv_addr);
        lvGoods=findViewById(R.id.lv_goods);
        tvCount=findViewById(R.id.tv_count);
        tvAmount=findViewById(R.id.tv_amount);
        btnCommit=findViewById(R.id.btn_commit);

        // Created here rather than in initData because both initData and initListener use
        // orderItemAdapter.
        orderItemAdapter=new MallOrderItemAdapter2(this);
        lvGoods.setAdapter(orderItemAdapter);
    }


    // 要购买的商品列表
    MallOrderItemAdapter2 orderItemAdapter;
    /**
     * Stays null until the address request or the address dialog sets it; while null, createOrder
     * sends empty contact fields and 0 as the address flag.
     */
    private UserAddrInfo addrInfo=null;

    private void initData() {
        // Groups goods by store id so each store can be shown with its goods, for example A and B
        // from store 7 and C from store 9 become store 7 holding A and B and store 9 holding C.
        if (needPayGoods!=null && needPayGoods.size()!=0){
            HashMap<Long,TrolleyStoreInfo> trolleyMap=new HashMap();
            for (TrolleyGoodsInfo i:needPayGoods.keySet()){
                // 根据商家id 将订单分组
                TrolleyStoreInfo store=trolleyMap.get(i.getStoresid());
                if (store==null){
                    store=new TrolleyStoreInfo();
                    store.setId(i.getStoresid());
                    store.setName(i.getStoresname());
                    store.setIcon(i.getStoresimg());
                    trolleyMap.put(i.getStoresid(),store);
                }
                store.getGoods().add(i);
            }

            List<TrolleyStoreInfo> adapterData=new ArrayList();
            // Stores come out in HashMap iteration order, not in the order the goods were given.
            for (Long id:trolleyMap.keySet()){
                adapterData.add(trolleyMap.get(id));
            }

            // The quantity map goes along so each goods row starts with its requested count.
            orderItemAdapter.setDatas(adapterData,needPayGoods);
            orderItemAdapter.notifyDataSetChanged();
        }else{
            NotifyUtil.toast(this,"购物车无商品");
        }

        // 获取默认收货地址
        CFHttp.getApi().getUserAddrs(new GetUserAddrListener(this){
            @Override
            public void onGetSuccess(List<UserAddrInfo> datas) {
                if (datas==null || datas.size()==0){
                    tvAddr.setText("未设置收货地址");
                }else{
                    // Starts from the first address and takes any flagged with isdefault 1; if
                    // several are flagged, the last one in the list wins.
                    UserAddrInfo defaultInfo=datas.get(0);
                    for (UserAddrInfo info:datas){
                        if (info.getIsdefault()==1){
                            defaultInfo=info;
                        }
                    }
                    addrInfo=defaultInfo;
                    tvAddr.setText(""+addrInfo.getAddress());
                    tvUser.setText(addrInfo.getContactname() + "  " + addrInfo.getPhone());
                }
            }
        });

        // Runs right after the adapter is filled and does not wait for the address reply, so the
        // totals reflect the adapter's initial selection.
        calcAmount();
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 when no address is chosen yet, else the current address id.
                ChoseAddrDialog dialog=ChoseAddrDialog.newInstance(addrInfo==null?-1L:addrInfo.getId(), new ChoseAddrDialog.onChoseListener() {
                    @Override
                    public void onChose(UserAddrInfo addr) {
                        CLog.d("选择地址:"+addr);
                        addrInfo=addr;
                        tvAddr.setText(""+addr.getAddress());
                        tvUser.setText(addr.getContactname() + " " + addr.getPhone());
                    }
                },false);
                dialog.show(getSupportFragmentManager(),"dialog");
            }
        });
        // Any selection or count change reported by the list recomputes the totals.
        orderItemAdapter.setOnChangeListener(new MallOrderItemAdapter2.OnCheckItemChangeListener() {
            @Override
            public void onCheckChange() {
                calcAmount();
            }

            @Override
            public void onRemove(TrolleyGoodsInfo info) {

            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyAll();
            }
        });
    }

    /**
     * 计算商品总数量和总金额
     */
    private void calcAmount(){
        // Sums only what the adapter reports as selected; count adds quantities, so goods with
        // counts 2 and 3 show 5.
        MallBuyEvent e=orderItemAdapter.getNeedBuyGoods();
        Map<TrolleyGoodsInfo,Integer> needBuyItem=e.getBuyItem();
        int count=0;
        double price=0;
        for (TrolleyGoodsInfo i:needBuyItem.keySet()){
            int itemCount=needBuyItem.get(i);
            count+=itemCount;
            // Each line is the price's string form as a BigDecimal times the count, added to the
            // running total, which goes back to double after every step. For example, 0.1 × 3
            // gives 0.3, which is added to "0.0" for 0.3.
            BigDecimal b1=new BigDecimal(""+i.getAmount()).multiply(new BigDecimal(itemCount));
            BigDecimal b2=new BigDecimal(""+price);
            price=b1.add(b2).doubleValue();
        }

        // The double's string form is shown after the currency sign, so 0.3 appears as "￥ 0.3".
        tvAmount.setText("￥ "+price);
        tvCount.setText(""+count);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Shows progress first, then either warns that nothing is selected or groups the selected
     * goods by store and sends one createOrder per store.
     */
    public void buyAll(){
        NotifyUtil.showProgress(this);
        MallBuyEvent buyEvent=orderItemAdapter.getNeedBuyGoods();
        if (buyEvent!=null && buyEvent.getBuyItem()!=null && buyEvent.getBuyItem().size()!=0){
            final Map<TrolleyGoodsInfo,Integer> buyItem=buyEvent.getBuyItem();

            // 将所有要进行结算的商品 按商家分组,并逐个创建订单
            Map<Long,Map<TrolleyGoodsInfo,Integer>> orders=new HashMap();
            // For example, A (store 7, 2), B (store 7, 1) and C (store 9, 4) give {7: {A:2, B:1},
            // 9: {C:4}}, so orderCount is 2.
            for (TrolleyGoodsInfo g:buyItem.keySet()){
                Map<TrolleyGoodsInfo,Integer>storeItem=orders.get(g.getStoresid());
                if (storeItem==null){
                    storeItem=new HashMap();
                    orders.put(g.getStoresid(),storeItem);
                }
                storeItem.put(g,buyItem.get(g));
            }
            // Each store's order reports to the listener that drives the screen once every order
            // has answered: success only when all succeeded, else the last failure's message.
            final Set<Long> stores=orders.keySet();
            final int orderCount=stores.size();
            // Single-element arrays let the anonymous callbacks below change the answer count and
            // the last failure, because captured locals must be effectively final.
            final int[] answers={0};
            final String[] failure={null};
            final CreateOrderListener listener=new CreateOrderListener() {
                @Override
                public void onSuccess(String orderid, String code) {
                    CLog.d("订单创建成功:"+orderid+";"+code);

                    // With one store, the created order id opens its detail screen; with several,
                    // only the last answer's id is at hand, so the user goes to the order list
                    // instead.
                    if (orderCount == 1) {
                        Intent intent = new Intent(MallOrderActivity.this, OrderInfoActivity.class);
                        intent.putExtra("PARAM_ORDERID", orderid);
                        startActivity(intent);
                        finish();
                    }else{
                        NotifyUtil.hideProgress();
                        NotifyUtil.toast(MallOrderActivity.this, "多笔订单创建成功, 请到订单列表中支付");
                        Intent intent = new Intent(MallOrderActivity.this, OrderActivity.class);
                        intent.putExtra("home_page", 2);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFail(String msg) {
                    NotifyUtil.hideProgress();
                    NotifyUtil.toast(MallOrderActivity.this,""+msg);
                }
            };
            for (long id:stores){
                // Captured per store so that a success removes exactly that store's goods from the
                // cart.
                final Set<TrolleyGoodsInfo> storeGoods=orders.get(id).keySet();
                createOrder(orders.get(id), new CreateOrderListener() {

                    @Override
                    public void onSuccess(String orderid, String code) {
                        // Only the goods of an order that was created leave the cart.
                        removeTrolley(storeGoods);
                        // With two stores, the first answer leaves answers at 1; the second makes
                        // it 2 and reports success with that order's id if no failure was
                        // recorded, else the recorded message.
                        if (++answers[0]==orderCount) {
                            if (failure[0]==null) {
                                listener.onSuccess(orderid, code);
                            } else {
                                listener.onFail(failure[0]);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // Recording the message means that a success arriving last still reports
                        // this failure.
                        failure[0]=msg;
                        if (++answers[0]==orderCount) {
                            listener.onFail(msg);
                        }
                    }
                });
            }
        }else{
            NotifyUtil.hideProgress();
            NotifyUtil.toast(this,"您还没有选择商品");
        }
    }


    /**
     计算订单金额并创建订单
     @param buyItem 订单要购买的货物及数量集合
     @param listener 创建订单监听
     */
    public void createOrder(Map<TrolleyGoodsInfo,Integer> buyItem,CreateOrderListener listener){
        // Builds one JSON row per goods item and sums price times quantity the same way calcAmount
        // does.
        double amount=0;
        JSONArray details=new JSONArray();
        long storeid=-1;
        try{
            for (TrolleyGoodsInfo i:buyItem.keySet()){
                // Ends as the store id of the last row; buyAll passes goods of one store per call,
                // so every row shares it.
                storeid=i.getStoresid();
                JSONObject goodsRow=new JSONObject();
                goodsRow.put("Amount",i.getAmount());
                goodsRow.put("StoresID",i.getStoresid());
                goodsRow.put("Num",buyItem.get(i));
                goodsRow.put("Name",i.getName());
                goodsRow.put("GoodsID",i.getMid());
                goodsRow.put("AttrID",i.getAttrid());
                details.put(goodsRow);

                BigDecimal b1=new BigDecimal(""+i.getAmount()).multiply(new BigDecimal(buyItem.get(i)));
                BigDecimal b2=new BigDecimal(""+amount);
                amount=b1.add(b2).doubleValue();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CLog.d("开始创建订单:"+amount+";"+ details.toString());

        // Sends the total, a fixed title, the store id and the address fields, with 1 or 0 telling
        // whether an address was chosen.
        CFHttp.getApi().createOrder(
                amount,
                "商城订单",
                storeid,
                addrInfo!=null?addrInfo.getContactname():"",
                addrInfo!=null?addrInfo.getPhone():"",
                addrInfo!=null?addrInfo.getAddress():"",
                addrInfo!=null?1:0,
                0L, "", "", "", "", 0, details, listener);
    }

    /**
     从购物车中删除相应的记录
     @param goods 要删除的商品
     */
    private void removeTrolley(Set<TrolleyGoodsInfo> goods){
        // Sends one removal request per goods item, keyed by its mid.
        for (TrolleyGoodsInfo i:goods){
            CFHttp.getApi().removeShoppingCar(i.getMid(), new NetUtil.HttpCallback() {
                @Override
                public void onHttpResult(int code, String result) {

                }
            });
        }
    }
}
