/*
 * Shows the user's favorites in one ListView, switching between a store list and a news list by
 * tab. A tab selection or a pull-to-refresh calls refreshData, which resets paging, fetches page 1
 * for the current nowType and swaps the matching adapter onto the list. Reaching the bottom of the
 * list calls loadMoreData, which requests the next page and appends it; nowPage, hasEnd and
 * nowType are shared across these paths. Network callbacks apply their list changes through
 * runOnUiThread, and item clicks choose by the adapter currently shown whether to open a store or
 * a news screen.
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

public class FavoriteActivity extends AppCompatActivity {
    private ImageButton btnBack;
    private TabLayout tlTbLayout;
    private SwipeRefreshLayout srlContainer;
    private ListView lvStore;

    private StoreAdapter storeAdapter;
    private NewsAdapter newsAdapter;
    private StoreAdapter mallStoreAdapter;

    /**
     * Collection type sent with every request. It is 1 for stores (tab 0) and 2 for news (tab 1);
     * refreshData also routes 3 to the store branch.
     */
    private int nowType = 1;
    /**
     * Last page requested. refreshData resets it to 1, and loadMoreData advances it before
     * sending.
     */
    private int nowPage = 1;
    /**
     * Set once a load-more page comes back null or empty. After that, bottom hits send nothing
     * until refreshData clears it.
     */
    private boolean hasEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initView();
        initListener();
        // initData has to run before refreshData so that the adapters exist when the callbacks use
        // them. Because nowType is still 1, the first load is the store list.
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
                // A pull restarts paging from page 1 for whichever tab is current.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                });
            }

        });

        lvStore.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // True when the last row is on screen. With an empty list both sides are
                        // -1, so coming to rest with no rows also tries to load more.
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

        tlTbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions other than 0 and 1 leave nowType as it was, so the refresh below
                // reloads the same type.
                switch (tlTbLayout.getSelectedTabPosition()) {
                    case 0:
                        nowType = 1;
                        break;
                    case 1:
                        nowType = 2;
                        break;
                }
                // Every switch restarts paging from page 1 of the new type and clears hasEnd.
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
                // The position is used as an index into the adapter the list shows, which stays the
                // previous tab's until the new tab's list arrives.
                switch (lvStore.getAdapter() == newsAdapter ? 2 : 1) {
                    case 1:

                        // An addtype of 1 opens the store screen, and any other value opens the
                        // mall store screen. Both are keyed by the item's id under store_id.
                        StoreListInfo info = storeAdapter.getDatas().get(position);
                        if (info.getAddtype() == 1) {
                            Intent intent = new Intent(FavoriteActivity.this, StoreInfoActivity.class);
                            intent.putExtra("store_id", info.getId());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(FavoriteActivity.this, MallStoreInfoActivity.class);
                            intent.putExtra("store_id", info.getId());
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        NewsItemInfo infoNew = newsAdapter.getDatas().get(position);
                        Intent intent = new Intent(FavoriteActivity.this, NewsActivity.class);
                        // The whole NewsItemInfo is passed as the extra, not just an id.
                        intent.putExtra("news", infoNew);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void initData() {
        storeAdapter = new StoreAdapter(this);
        newsAdapter = new NewsAdapter(this);
        mallStoreAdapter = new StoreAdapter(this);
        lvStore.setAdapter(storeAdapter);
    }

    /**
     * Restarts paging for nowType. hasEnd is cleared and nowPage is set to 1 before the request,
     * so the next loadMoreData asks for page 2.
     */
    private void refreshData() {
        hasEnd = false;
        nowPage = 1;
        switch (nowType) {
            case 1:
            case 3:
                // Types 1 and 3 both load StoreListInfo rows into storeAdapter.
                CFHttp.getApi().getCollection("", nowType, 0, 0, nowPage, 10, new GetStoreListener(this) {
                    @Override
                    public void onGetSuccess(final List<StoreListInfo> datas) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting the adapter here puts the store list back on screen
                                    // after the news tab. The response list then replaces the old
                                    // data outright.
                                    lvStore.setAdapter(storeAdapter);
                                    storeAdapter.setDatas(datas);
                                    storeAdapter.notifyDataSetChanged();
                                    // Stops the pull-to-refresh spinner, and an empty first page
                                    // also shows a toast.
                                    srlContainer.setRefreshing(false);

                                    if (datas.size() == 0) {
                                        NotifyUtil.toast(FavoriteActivity.this, "没有收藏的项目");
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
                CFHttp.getApi().getCollection("", nowType, 0, 0, nowPage, 10, new GetNewsListener(this) {
                    @Override
                    public void onGetSuccess(final List<NewsItemInfo> datas) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Mirrors the store branch with newsAdapter, so the list switches
                                // to news rows.
                                lvStore.setAdapter(newsAdapter);
                                newsAdapter.setDatas(datas);
                                newsAdapter.notifyDataSetChanged();
                                srlContainer.setRefreshing(false);
                                if (datas.size() == 0) {
                                    NotifyUtil.toast(FavoriteActivity.this, "没有收藏的项目");
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Only types 1 and 2 have a load-more branch. For example, after a refresh nowPage is 1 and
     * the first bottom hit sends 2. A failure drops it back to 1, while an empty reply sets hasEnd
     * and leaves nowPage at 2.
     */
    private void loadMoreData() {
        if (!hasEnd) {
            // Advanced before the request, so each further bottom hit made before a reply asks for
            // a later page.
            nowPage++;
            switch (nowType) {
                case 1:
                    CFHttp.getApi().getCollection("", nowType, 0, 0, nowPage, 10, new GetStoreListener(this) {
                        @Override
                        public void onGetFail() {
                            // A failed page is given back: the next bottom hit asks for it again.
                            nowPage--;
                        }

                        @Override
                        public void onGetSuccess(final List<StoreListInfo> datas) {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A null or empty page ends paging for this type until the
                                        // next refresh.
                                        if (datas != null && datas.size() != 0) {
                                            // Appends into the list the adapter already holds,
                                            // which is the one set by the last refresh.
                                            storeAdapter.getDatas().addAll(datas);
                                            storeAdapter.notifyDataSetChanged();
                                        } else {
                                            NotifyUtil.toast(FavoriteActivity.this, "没有更多数据");
                                            hasEnd = true;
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
                    CFHttp.getApi().getCollection("", nowType, 0, 0, nowPage, 10, new GetNewsListener(this) {
                        @Override
                        public void onGetFail() {
                            // A failed page is given back: the next bottom hit asks for it again.
                            nowPage--;
                        }

                        @Override
                        public void onGetSuccess(final List<NewsItemInfo> datas) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same end-of-list rule as the store branch: a null or empty
                                    // page sets hasEnd.
                                    if (datas != null && datas.size() != 0) {
                                        // Appends to the news list set by the last refresh.
                                        newsAdapter.getDatas().addAll(datas);
                                        newsAdapter.notifyDataSetChanged();
                                    } else {
                                        NotifyUtil.toast(FavoriteActivity.this, "没有更多数据");
                                        hasEnd = true;
                                    }
                                }
                            });
                        }
                    });

                    break;
            }
        }
    }
}
