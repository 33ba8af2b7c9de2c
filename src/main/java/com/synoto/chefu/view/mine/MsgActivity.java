/*
 * A paged message list with pull-to-refresh and loading when the list is scrolled to the bottom.
 * nowPage and hasEnd are shared by refreshData and loadMoreData. refreshData resets them and
 * replaces the adapter's data with page 1. loadMoreData moves to the next page and appends it, and
 * it sets hasEnd when a page comes back empty. Every request asks for 10 messages.
 */
package com.synoto.chefu.view.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MessageInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetMsgListener;

import java.util.List;

public class MsgActivity extends AppCompatActivity {
    private ImageButton btnBack;
    private SwipeRefreshLayout srlContainer;
    private ListView lvStore;
    private TextView tvTitle;


    private MsgAdapter adapter;

    private int nowState = 1;
    /**
     * Number of the last page requested: 1 after a refresh, then one more for each load at the
     * bottom.
     */
    private int nowPage = 1;

    /**
     * Once set, no more pages are requested until a pull-to-refresh clears it.
     */
    private boolean hasEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initView();
        initListener();
        initData();
        // initData must attach the adapter before refreshData, because the refresh callback writes
        // into that adapter.
        refreshData();
    }

    private void initView(){
        btnBack =  (ImageButton)findViewById(R.id.btn_back);
        srlContainer =  (SwipeRefreshLayout)findViewById(R.id.srl_container);
        lvStore =  (ListView)findViewById(R.id.lv_store);
        tvTitle =  (TextView)findViewById(R.id.tv_title);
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
            public void onRefresh() {
                MsgActivity.this.runOnUiThread(new Runnable() {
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
                    // 是当屏幕停止滚动时
                    case SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            CLog.d("data:到底部");
                            loadMoreData();
                        }
                        break;
                    // 滚动时
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    // 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Logs on every scroll step, including small movements.
                CLog.d("data:" + firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
            }
        });

        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            }
        });
    }

    private void initData() {
        adapter = new MsgAdapter(this);
        lvStore.setAdapter(adapter);
    }

    private void refreshData(){
        nowPage = 1;
        hasEnd = false;
        // Only success is handled here; it replaces the whole list and stops the refresh spinner.
        CFHttp.getApi().getMsg(nowPage, 10, new GetMsgListener(this) {
            @Override
            public void onGetSuccess(List<MessageInfo> list) {
                adapter.setDatas(list);
                adapter.notifyDataSetChanged();
                srlContainer.setRefreshing(false);
            }
        });
    }

    private void loadMoreData() {
        if (!hasEnd){
            // The page number goes up before the request is sent, and onGetFail takes it back
            // down.
            nowPage++;
            CFHttp.getApi().getMsg(nowPage, 10, new GetMsgListener(this) {
                @Override
                public void onGetFail() {
                    // A failed page is given back: the next bottom hit asks for it again.
                    nowPage--;
                }

                @Override
                public void onGetSuccess(List<MessageInfo> list) {
                    // An empty or null page marks the end. For example, with 23 messages pages 1
                    // to 3 return 10, 10 and 3, and page 4 comes back empty.
                    if (list == null || list.size() == 0) {
                        NotifyUtil.toast(MsgActivity.this, "没有更多数据");
                        hasEnd = true;
                    } else {
                        // The new page is appended to the list returned by getDatas, and the
                        // adapter is then notified so the rows show.
                        adapter.getDatas().addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
