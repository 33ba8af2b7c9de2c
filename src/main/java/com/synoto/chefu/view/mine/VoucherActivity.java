/*
 * Shows the user's vouchers in a three-tab list and loads them from the server ten at a time, with
 * one tab per state code (1, 7 and 99). onCreate builds the views, wires the listeners, fetches a
 * count for each tab into its label, and then loads the first page of the selected state.
 * nowState, nowPage and hasEnd are the shared paging state. A tab change or pull-to-refresh resets
 * them through refreshData, and stopping at the list bottom advances them through loadMoreData.
 * Each request captures the state it was sent for, so replies that arrive after a tab switch are
 * ignored.
 */
package com.synoto.chefu.view.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.VoucherInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.CountListener;
import com.synoto.chefu.http.callback.GetPayVoucherListener;

import java.util.List;

public class VoucherActivity extends AppCompatActivity {

    private ImageButton btnBack;
    private TabLayout tlTbLayout;
    private SwipeRefreshLayout srlContainer;
    private ListView lvStore;
    private VoucherAdapter adapter;

    /**
     * Server state code of the selected tab. It starts at 1 to match tab 0, which becomes selected
     * when the first tab is added.
     */
    private int nowState = 1;
    /**
     * One-based number of the last page requested for the current state.
     */
    private int nowPage = 1;
    /**
     * Set once a load-more reply is empty, and it blocks further load-more calls until refreshData
     * clears it.
     */
    private boolean hasEnd = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchers);
        // Order matters: initListener and initData use the views and tabs made by initView, and
        // refreshData's reply fills the adapter made in initData. The tabs are added before the
        // tab listener is registered, so no selection event fires here, and the explicit
        // refreshData call does the first load.
        initView();
        initListener();
        initData();
        refreshData();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tlTbLayout = (TabLayout) findViewById(R.id.tl_tbLayout);
        srlContainer = (SwipeRefreshLayout) findViewById(R.id.srl_container);
        lvStore = (ListView) findViewById(R.id.lv_store);
        // The tabs are kept in fields so that initData's count replies can rewrite their labels
        // later.
        tabCanUse = tlTbLayout.newTab().setText("未使用");
        tabHasUse = tlTbLayout.newTab().setText("已使用");
        tabTimeout = tlTbLayout.newTab().setText("已过期");
        tlTbLayout.addTab(tabCanUse);
        tlTbLayout.addTab(tabHasUse);
        tlTbLayout.addTab(tabTimeout);
    }

    void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        srlContainer.setColorSchemeResources(R.color.loadingRed);
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载完毕后停止刷新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stays on until refreshData's success reply calls
                        // setRefreshing(false).
                        refreshData();
                    }
                });
            }
        });
        lvStore.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState) {
                    // Only the stop of a scroll is checked, so at most one load-more fires per
                    // gesture, and only when the adapter's last row is on screen.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        //判断滚动到低部
                        if(view.getLastVisiblePosition() == (view.getCount() - 1)) {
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
        tlTbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0, 1 and 2 map to state codes 1, 7 and 99, the same codes initData
                // sends for each tab's count. refreshData then restarts paging at page 1 for the
                // new state.
                switch (tlTbLayout.getSelectedTabPosition()) {
                    case 0:
                        nowState = 1;
                        break;
                    case 1:
                        nowState = 7;
                        break;
                    case 2:
                        nowState = 99;
                        break;
                }
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void initData() {
        adapter = new VoucherAdapter(this);
        lvStore.setAdapter(adapter);

        // Three independent count requests are sent, one per tab, each with that tab's state code
        // as the second argument. On success the label gains the count in brackets, e.g. a count
        // of 5 gives 未使用(5). On failure the plain label is restored. Each reply touches only its
        // own tab, so the replies can arrive in any order.
        CFHttp.getApi().getVoucherCount(0, 1, 1, 0, 0, -1, new CountListener() {
            @Override
            public void onSuccess(long count) {
                tabCanUse.setText("未使用(" + count + ")");
            }

            @Override
            public void onFail() {
                tabCanUse.setText("未使用");
            }
        });
        CFHttp.getApi().getVoucherCount(0, 7, 1, 0, 0, -1, new CountListener() {
            @Override
            public void onSuccess(long count) {
                tabHasUse.setText("已使用(" + count + ")");
            }

            @Override
            public void onFail() {
                tabHasUse.setText("已使用");
            }
        });
        CFHttp.getApi().getVoucherCount(0, 99, 1, 0, 0, -1, new CountListener() {
            @Override
            public void onSuccess(long count) {
                tabTimeout.setText("已过期(" + count + ")");
            }

            @Override
            public void onFail() {
                tabTimeout.setText("已过期");
            }
        });
    }

    TabLayout.Tab tabCanUse;
    TabLayout.Tab tabHasUse;
    TabLayout.Tab tabTimeout;


    private void refreshData() {
        // Paging is reset before the request, so a later load-more continues from page 2 and a
        // hasEnd left from the previous state no longer blocks it.
        nowPage = 1;
        hasEnd = false;
        CFHttp.getApi().getVoucherList(0, nowState, 1, 0, 0, -1, nowPage, 10, new GetPayVoucherListener(this) {
            // This is set when the listener is constructed, so it holds the state the request was
            // sent for, and onGetSuccess compares it with nowState when the reply comes.
            final int state = nowState;

            @Override
            public void onGetSuccess(List<VoucherInfo> datas) {
                // A reply for a tab that is no longer selected is dropped.
                if (state != nowState) {
                    return;
                }
                // The first page replaces the adapter's list, discarding rows of the previous
                // state or earlier pages.
                adapter.setDatas(datas);
                adapter.notifyDataSetChanged();
                srlContainer.setRefreshing(false);
            }
        });
    }

    private void loadMoreData() {
        if(hasEnd) {
            return;
        }
        // The page number advances before the reply arrives, e.g. after pages 1 and 2 this asks
        // for page 3. If that request fails, onGetFail steps the number back to 2.
        nowPage ++;
        CFHttp.getApi().getVoucherList(0, nowState, 1, 0, 0, -1, nowPage, 10, new GetPayVoucherListener(this) {
            final int state = nowState;

            @Override
            public void onGetFail() {
                // A failed page of the shown tab is given back: the next bottom hit asks for it
                // again.
                if (state == nowState) {
                    nowPage--;
                }
            }

            @Override
            public void onGetSuccess(List<VoucherInfo> datas) {
                if (state != nowState) {
                    return;
                }
                // A null or empty page marks the end. The toast shows once, because hasEnd stops
                // further calls until a refresh.
                if(datas == null || datas.size() == 0) {
                    NotifyUtil.toast(VoucherActivity.this, "没有更多数据");
                    hasEnd = true;
                } else {
                    // The new rows are appended to the adapter's own list, which is the list
                    // handed over by the last refreshData reply.
                    adapter.getDatas().addAll(datas);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }
}
