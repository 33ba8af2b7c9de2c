/*
 * Lists the user's orders in a ListView under a TabLayout of order states, with pull-to-refresh
 * and page-by-page loading. onCreate builds the tabs, each tagged with the state value sent to the
 * server, and requests a count per state before attaching the listeners and the adapter. onResume,
 * tab selection, pull-down and a successful cancel all call refreshData, which reloads page 1.
 * Reaching the bottom of the list calls loadMoreData for the next page. nowPage, hasEnd and
 * intentPage hold the paging and tab-selection state that these paths read and reset.
 */
package com.synoto.chefu.view.order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.CountListener;
import com.synoto.chefu.http.callback.GetOrderListListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单界面
 */
public class OrderActivity extends AppCompatActivity implements OrderCancelDialog.OnCancelOrderListener {
    /**
     * Intent extra holding the index of the tab to open with; the PAGE_ constants below are such
     * indexes, so PAGE_NEEDPAY (2) picks the third tab.
     */
    public static final String PARAM_HOME = "home_page";
    public static final int PAGE_REFUND = 5;
    public static final int PAGE_NEEDCOMM = 4;
    public static final int PAGE_NEEDGET = 3;
    public static final int PAGE_NEEDPAY = 2;
    private SwipeRefreshLayout srlContainer;
    private View btnBack;
    private TabLayout tlTbLayout;
    private ListView lvStore;
    OrderAdapter orderAdapter;
    /**
     * Last page requested, counting from 1; loadMoreData advances it and refreshData resets it to
     * 1.
     */
    private int nowPage = 1;
    /**
     * Set when a later page comes back empty, which stops loadMoreData until the next refreshData.
     */
    private boolean hasEnd = false;
    /**
     * Tag of the tab asked for by the intent, used by the next refreshData and then reset to -1.
     */
    private int intentPage = -1;
    /**
     * Tab for each state tag, so refreshOrderCount can find the tab a count belongs to.
     */
    private HashMap<Integer, TabLayout.Tab> tabs = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        // initData runs before initListener, so selecting the intent's tab fires no refresh and
        // onResume does the first load; orderAdapter is created in initListener, which finishes
        // before onResume calls refreshData.
        initData();
        refreshOrderCount();
        initListener();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        tlTbLayout = (TabLayout) this.findViewById(R.id.tl_tbLayout);
        srlContainer = (SwipeRefreshLayout) findViewById(R.id.srl_container);
        lvStore = this.findViewById(R.id.lv_store);
    }

    private void initData() {
        String[] itemText = {"全部", "预约", "待付款", "待收货", "待评价", "退货/售后"};
        // Tags run parallel to the titles and are the state values passed to getOrders and
        // getOrderCount.
        int[] itemTag = {-1, 7, 1, 2, 99, 4};
        //tabs
        intentPage = getIntent().getIntExtra(PARAM_HOME, -1);
        for (int i = 0; i < itemText.length; i++) {
            TabLayout.Tab tab = tlTbLayout.newTab().setText(itemText[i]);
            tab.setTag(itemTag[i]);
            tabs.put(itemTag[i], tab);
            tlTbLayout.addTab(tab);
            // The extra is a tab index and is swapped here for that tab's tag; with PARAM_HOME 3
            // the fourth tab is selected and intentPage becomes 2.
            if (intentPage == i) {
                intentPage = itemTag[i];
                tab.select();
            }
        }
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderActivity.this.onBackPressed();
            }
        });

        //pull down to refresh
        srlContainer.setColorSchemeResources(R.color.loadingRed);
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting runs refreshData on the UI thread after the current refresh callback
                // returns.
                srlContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        CLog.d("下拉");
                        refreshData();
                    }
                });
            }
        });

        //listview
        orderAdapter = new OrderAdapter(this);
        lvStore.setAdapter(orderAdapter);
        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderInfo orderInfo = (OrderInfo) orderAdapter.getItem(position);
                OrderInfoActivity.openOrder(OrderActivity.this, orderInfo.getOrderID() + "");
            }
        });

        lvStore.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                switch (scrollState) {
                    //Idle状态表明ListView处于一个闲置状态
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // With 10 rows loaded, going idle with row 9 visible asks for page 2;
                            // on an empty list both sides are -1, so an idle scroll asks as well.
                            CLog.d("data:到底部");
                            loadMoreData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CLog.d("data:" + firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
            }
        });
        //tabs
        tlTbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CLog.d("tab刷新");
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 下拉刷新数据
     */
    public void refreshData() {
        hasEnd = false;
        nowPage = 1;
        // The tag is an Integer stored as Object and is read back through its string form; an
        // intent tag, when present, overrides it for this one call.
        int selectTag = Integer.parseInt(tlTbLayout.getTabAt(tlTbLayout.getSelectedTabPosition()).getTag() + "");
        //刷新指定页面
        if (intentPage != -1) {
            selectTag = intentPage;
            intentPage = -1;
        }
        CLog.d("选择的类型:" + selectTag);
        srlContainer.setRefreshing(true);
        // Requests page 1 of 10 orders for the state; onSuccess replaces the adapter data rather
        // than appending to it.
        CFHttp.getApi().getOrders(selectTag, 1, nowPage, 10, new GetOrderListListener() {
            @Override
            public void onError(String msg) {
                srlContainer.setRefreshing(false);
            }

            @Override
            public void onSuccess(List<OrderInfo> data) {
                srlContainer.setRefreshing(false);
                orderAdapter.setDatas(data);
                orderAdapter.notifyDataSetChanged();
                CLog.d("获取的订单列表:" + data);
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // nowPage is advanced before the request and stepped back on error, so a retry asks for
        // the same page again.
        if (hasEnd)
            return;
        nowPage++;
        int selectTag = (int) tlTbLayout.getTabAt(tlTbLayout.getSelectedTabPosition()).getTag();

        srlContainer.setRefreshing(true);
        CFHttp.getApi().getOrders(selectTag, 1, nowPage, 10, new GetOrderListListener() {
            @Override
            public void onError(String msg) {
                srlContainer.setRefreshing(false);
                nowPage--;
            }

            @Override
            public void onSuccess(List<OrderInfo> datas) {
                srlContainer.setRefreshing(false);
                // A null or empty page marks the end and keeps the current rows; otherwise the
                // rows are appended to the adapter's list.
                if (datas == null || datas.size() == 0) {
                    NotifyUtil.toast(OrderActivity.this, "没有更多数据");
                    hasEnd = true;
                } else {
                    orderAdapter.getDatas().addAll(datas);
                    orderAdapter.notifyDataSetChanged();
                }
                CLog.d("获取的订单列表:" + datas);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.d("界面");
        refreshData();
    }

    /**
     * What a cancel sheet recreated by the framework reports to: the list reloads without the order.
     */
    @Override
    public void onCancelSuccess() {
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 刷新各个状态的订单数
     */
    void refreshOrderCount() {
        // One request per tag, six in all, and each reply updates only its own tab.
        for (int orderState : tabs.keySet()) {
            CFHttp.getApi().getOrderCount(orderState, new CountListener() {
                @Override
                public void onSuccess(long count) {
                    CLog.d("获取结果: "+orderState + ";" + count);
                    TabLayout.Tab tab = tabs.get(orderState);
                    if (tab != null) {
                        String oldTxt = tab.getText() + "";
                        // Drops the previous "(n)" suffix so that counts do not stack: 待付款(3)
                        // becomes 待付款 and then 待付款(5).
                        oldTxt = oldTxt.replaceAll("\\((.*)\\)", "");
                        tab.setText(oldTxt + "(" + count + ")");
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }
    }
}
