/*
 * Shows the user's records returned by getTrack in one ListView, with tab 0 mapped to stores (type
 * 1) and tab 1 mapped to news (type 2). refreshData resets paging and requests page 1 for the
 * current type, then swaps in that type's adapter when the response arrives. loadMoreData asks for
 * the next page when scrolling stops on the last row and appends results until an empty page sets
 * hasEnd. Network callbacks hand their UI work to runOnUiThread, and item clicks open a detail
 * screen chosen by nowType and, for stores, by addtype.
 */
package com.synoto.chefu.view.mine;

import android.content.Intent;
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
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.bean.StoreListInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetNewsListener;
import com.synoto.chefu.http.callback.GetStoreListener;
import com.synoto.chefu.view.mall.MallStoreInfoActivity;
import com.synoto.chefu.view.news.NewsActivity;
import com.synoto.chefu.view.news.NewsAdapter;
import com.synoto.chefu.view.store.StoreAdapter;
import com.synoto.chefu.view.store.StoreInfoActivity;

import java.util.List;

public class TrackActivity extends AppCompatActivity {

    private ImageButton btnBack;
    private TabLayout tlTbLayout;
    private SwipeRefreshLayout srlContainer;
    private ListView lvStore;


    private StoreAdapter storeAdapter;
    private NewsAdapter newsAdapter;

    /**
     * 1 means stores and 2 means news; it is sent as the type argument to getTrack and picks both
     * the adapter and the click target. It starts at 1 to match the store adapter attached in
     * initData.
     */
    private int nowType = 1;
    /**
     * Pages are 1-based; refreshData sets it back to 1 and loadMoreData raises it before each
     * request.
     */
    private int nowPage = 1;
    /**
     * Becomes true once a load-more request returns no rows, and blocks further load-more requests
     * until refreshData clears it.
     */
    private boolean hasEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        // initView must run first because the listeners are attached to the views it finds, and
        // initData must create the adapters before refreshData's callbacks and the click handler
        // use them.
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
    }

    void initListener() {

        /**
        * @Description: 返回按钮点击事件
        */
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 下拉刷新
        srlContainer.setColorSchemeResources(R.color.loadingRed);
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A pull-down also clears hasEnd and the page counter, so loading more
                        // works again after the list had run out.
                        refreshData();
                    }
                });
            }
        });

        /*监听listview滑动*/
        lvStore.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Checked only when scrolling comes to rest; with 10 rows, a last visible
                        // position of 9 equals 10 - 1 and triggers the next page.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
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

        // 标签切换事件监听
        tlTbLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        // Tab 0 maps to type 1 and tab 1 maps to type 2; any other position leaves
                        // the type unchanged. The list keeps showing the old rows until the new
                        // response swaps the adapter.
                        switch (tlTbLayout.getSelectedTabPosition()) {
                            case 0:
                                nowType = 1;
                                break;
                            case 1:
                                nowType = 2;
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

        // listview点击监听
        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the data list of the adapter for the current type.
                switch (nowType) {
                    case 1:
                        StoreListInfo info = storeAdapter.getDatas().get(position);
                        // An addtype of 1 opens StoreInfoActivity and any other value opens
                        // MallStoreInfoActivity; both screens get the id under the "store_id"
                        // extra.
                        if (info.getAddtype() == 1){
                            Intent intent = new Intent(TrackActivity.this,
                                    StoreInfoActivity.class);
                            intent.putExtra("store_id", info.getId());
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(TrackActivity.this,
                                    MallStoreInfoActivity.class);
                            intent.putExtra("store_id", info.getId());
                            startActivity(intent);
                        }

                        break;
                    case 2:
                        NewsItemInfo infoNew = newsAdapter.getDatas().get(position);
                        Intent intent = new Intent(TrackActivity.this,
                                NewsActivity.class);
                        // The whole NewsItemInfo goes into the Intent, which requires it to be
                        // Serializable or Parcelable for this putExtra call to compile.
                        intent.putExtra("news", infoNew);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void initData() {
        // Both adapters live as long as the activity and are swapped on the one ListView; only the
        // store adapter is attached at first, since nowType starts at 1.
        storeAdapter = new StoreAdapter(this);
        newsAdapter = new NewsAdapter(this);
        lvStore.setAdapter(storeAdapter);
    }

    /**
     * @Description: 刷新数据
     */
    private void refreshData() {

        hasEnd = false;
        // Resetting before the request makes the next load-more ask for page 2.
        nowPage = 1;

        switch (nowType) {
            case 1:
                // Requests the current page with 10 rows for type 1; the other arguments are
                // passed as fixed values.
                CFHttp.getApi().getTrack("", nowType, 0.0, 0.0, nowPage, 10, new GetStoreListener(TrackActivity.this) {
                    @Override
                    public void onGetSuccess(final List<StoreListInfo> datas) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The store adapter is attached again here because a tab
                                    // switch may have left the news adapter in place.
                                    lvStore.setAdapter(storeAdapter);
                                    // The response list replaces the old rows instead of being
                                    // appended, and it becomes the list that later pages are added
                                    // to.
                                    storeAdapter.setDatas(datas);
                                    storeAdapter.notifyDataSetChanged();
                                    srlContainer.setRefreshing(false);
                                    // An empty first page shows a toast saying there are no saved
                                    // items.
                                    if (datas.size() == 0) {
                                        NotifyUtil.toast(TrackActivity.this, "没有收藏的项目");
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 2:
                // Same flow as the store branch, but it fills and attaches the news adapter.
                CFHttp.getApi().getTrack("", nowType, 0.0, 0.0, nowPage, 10, new GetNewsListener(TrackActivity.this){
                    @Override
                    public void onGetSuccess(final List<NewsItemInfo> datas) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvStore.setAdapter(newsAdapter);
                                newsAdapter.setDatas(datas);
                                newsAdapter.notifyDataSetChanged();
                                srlContainer.setRefreshing(false);
                                if (datas.size() == 0) {
                                    NotifyUtil.toast(TrackActivity.this, "没有收藏的项目");
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * @Description: 加载更多数据
     */
    private void loadMoreData() {

        if (hasEnd) {
            return;
        }
        // For example, right after a refresh this asks for page 2, then page 3 on the next bottom
        // reach.
        nowPage++;

        switch (nowType) {
            case 1:
                CFHttp.getApi().getTrack("", nowType, 0.0, 0.0, nowPage, 10, new GetStoreListener(TrackActivity.this) {
                    @Override
                    public void onGetSuccess(final List<StoreListInfo> datas) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty page means there is no more data: the user
                                    // gets a toast and hasEnd stops further requests. Otherwise
                                    // the rows are appended to the list that refreshData handed to
                                    // the adapter.
                                    if (datas == null || datas.size() == 0) {
                                        NotifyUtil.toast(TrackActivity.this, "没有更多数据");
                                        hasEnd = true;
                                    } else {
                                        storeAdapter.getDatas().addAll(datas);
                                        storeAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case 2:
                CFHttp.getApi().getTrack("", nowType, 0.0, 0.0, nowPage, 10, new GetNewsListener(TrackActivity.this){
                    @Override
                    public void onGetSuccess(final List<NewsItemInfo> datas) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same end-of-data rule as the store branch, applied to the news
                                // adapter.
                                if (datas == null || datas.size() == 0) {
                                    NotifyUtil.toast(TrackActivity.this, "没有更多数据");
                                    hasEnd = true;
                                } else {
                                    newsAdapter.getDatas().addAll(datas);
                                    newsAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
                break;
        }
    }
}
