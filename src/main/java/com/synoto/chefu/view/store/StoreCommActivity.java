/*
 * Shows a store's comments as a paged list. The store id comes from an intent extra, and the
 * screen closes at once if no user is logged in. Pulling down, and the first load, fetch page 1
 * with ten comments and replace the adapter's list. Stopping a scroll with the last row in view
 * appends the next page, until a page comes back empty. Both the back button and system back close
 * the screen with the reverse scene transition.
 */
package com.synoto.chefu.view.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreCommInfo;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.http.callback.StoreCommListener;

import java.util.List;

/**
 * 商店评论列表界面
 */
public class StoreCommActivity extends Activity {
    /**
     * Intent extra key for the store id; callers put it as a long, since it is read with
     * getLongExtra.
     */
    public final static String PARAM_STOREID = "store_id";

    private SwipeRefreshLayout srlContainer;
    private ListView lvStore;
    private StoreCommAdapter adapter;
    /**
     * The last page requested. A refresh resets it to 1, and each load-more raises it before
     * sending its request and lowers it again when the request fails.
     */
    private int nowPage = 1;
    /**
     * Set once a later page comes back empty or null. After that, scrolling to the bottom sends no
     * more requests until a refresh.
     */
    private boolean hasEnd = false;
    /**
     * Stays -1 when the extra is absent, and that value is still sent in the comment requests.
     */
    private long storeid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_comm);

        storeid = getIntent().getLongExtra(PARAM_STOREID, -1);
        // Without a logged-in user the screen finishes before any view or adapter is set up, so
        // none of the listeners below are attached.
        UserInfo user = LoginListener.getUserinfo();
        if (user == null) {
            CLog.e("comm", "还未登陆");
            finish();
        } else {

            initView();

            srlContainer.setColorSchemeResources(R.color.loadingRed);
            srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });

            // The adapter must exist before the first refreshData call below, because both request
            // callbacks write into it.
            adapter = new StoreCommAdapter(this);
            lvStore.setAdapter(adapter);
            lvStore.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // 停止滚动且已到最后一项时加载下一页
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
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

            findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        // Reverses the shared-element transition that opened this screen; ActivityCompat falls
        // back to a plain finish where transitions are unsupported.
        ActivityCompat.finishAfterTransition(this);
    }

    private void initView() {
        srlContainer = (SwipeRefreshLayout) findViewById(R.id.srl_container);
        lvStore = (ListView) findViewById(R.id.lv_store);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Resets the paging state so the next load-more asks for page 2 and works again after an
        // earlier empty page.
        nowPage = 1;
        hasEnd = false;
        CFHttp.getApi().getStoreComm(storeid, 1, 10, new StoreCommListener(this) {
            @Override
            public void onGetSuccess(List<StoreCommInfo> data) {
                CLog.d("获取评论列表:" + data);
                // The adapter now holds this very list, so later pages appended through getDatas
                // go into it.
                adapter.setDatas(data);
                notifyData();

                // The spinner is stopped on both success and failure, so a failed pull does not
                // leave it running.
                srlContainer.setRefreshing(false);
            }

            @Override
            public void onGetFail() {
                srlContainer.setRefreshing(false);
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        if (!hasEnd) {
            // The page is raised before the request. For example, after a refresh nowPage goes
            // from 1 to 2, and a failure sets it back to 1, so the next scroll to the bottom asks
            // for page 2 again.
            nowPage++;
            CFHttp.getApi().getStoreComm(storeid, nowPage, 10, new StoreCommListener(this) {
                @Override
                public void onGetSuccess(List<StoreCommInfo> datas) {
                    if (datas == null || datas.size() == 0) {
                        NotifyUtil.toast(StoreCommActivity.this, "没有更多数据");
                        hasEnd = true;
                    } else {
                        // Appends to the adapter's own list rather than replacing it, so rows
                        // already shown stay in place.
                        adapter.getDatas().addAll(datas);
                        notifyData();
                    }
                }

                @Override
                public void onGetFail() {
                    nowPage--;
                }
            });
        }

    }

    private void notifyData() {
        // notifyDataSetChanged is posted to the main thread, whichever thread the listener
        // callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

}
