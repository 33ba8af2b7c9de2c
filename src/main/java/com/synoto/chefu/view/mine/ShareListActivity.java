/*
 * Lists the people the user has invited, ten per page, under headers for the invite count and
 * points taken from LoginListener's user info. refreshData loads page 1 and replaces the adapter's
 * list. When scrolling stops at the bottom of the list, loadMoreData asks for the next page and
 * appends it, until an empty page sets hasEnd. nowPage and hasEnd are the paging state the two
 * methods share, and refreshData resets both. Without a login the screen closes at once.
 */
package com.synoto.chefu.view.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.ShareInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetShareListListener;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.SuangUtil;

import java.util.List;

public class ShareListActivity extends AppCompatActivity {

    private ImageButton btnBack;
    private TextView btnEdit;
    private TextView tvMan;
    private TextView tvPoint;
    private ListView lvDatas;
    /**
     * Created in initView before any request is made, so the callbacks find it already set.
     */
    ShareListAdapter adapter;
    private TextView tvNodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        if (!SuangUtil.hasLogin(this)) {
            finish();
        }else {
            initView();
            initListener();
            initData();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnEdit = (TextView) findViewById(R.id.btn_edit);
        tvMan = (TextView) findViewById(R.id.tv_man);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        lvDatas = (ListView) findViewById(R.id.lv_datas);
        adapter = new ShareListAdapter(this);
        lvDatas.setAdapter(adapter);
        tvNodata = (TextView) findViewById(R.id.tv_nodata);
    }
    private void initData(){
        refreshData();
        // The header texts come from the cached user info, not from the list request.
        tvMan.setText("我的好友\n"+LoginListener.getUserinfo().getInvitecount()+" 人");
        tvPoint.setText("好友收益\n"+LoginListener.getUserinfo().getInviteintegral());
    }
    private void initListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lvDatas.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Fires only when scrolling stops with the last row on screen. With 10
                        // rows, the last visible position 9 equals count 10 − 1; a scroll that
                        // ends higher up does nothing.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            CLog.d("data:"+"到底部");
                            loadMoreData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Logs every scroll step and plays no part in paging.
                CLog.d("data:"+firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
            }
        });
    }

    private void refreshData(){
        LocationUtil.getLocationUtil().getLocation();
        // Resetting here lets paging resume after an earlier empty page ended it.
        hasEnd = false;
        nowPage = 1;
        // Requests page 1 with a size of 10, the same size loadMoreData uses.
        CFHttp.getApi().getInviteInfo(LoginListener.getUserinfo().getToken(), nowPage, 10, new GetShareListListener(this) {
            @Override
            public void onGetSuccess(final List<ShareInfo> datas) {
                // An empty or null first page replaces the list with the no-data text.
                if (datas == null || datas.size()==0) {
                    lvDatas.setVisibility(View.GONE);
                    tvNodata.setVisibility(View.VISIBLE);
                }else {
                    lvDatas.setVisibility(View.VISIBLE);
                    tvNodata.setVisibility(View.GONE);
                }
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setDatas keeps this list object itself, so loadMoreData appends
                            // later pages into it.
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    private int nowPage = 1;
    private boolean hasEnd = false;//是否已经到最后
    private void loadMoreData(){
        // Once an empty page has set hasEnd, reaching the bottom sends nothing until refreshData
        // resets it.
        if (!hasEnd) {
            // Incremented before the request. After refreshData loads page 1, the first bottom hit
            // asks for page 2 and the next for page 3.
            nowPage ++;
            CFHttp.getApi().getInviteInfo(LoginListener.getUserinfo().getToken(), nowPage, 10, new GetShareListListener(this) {
                @Override
                public void onGetFail() {
                    // A failed page is given back: the next bottom hit asks for it again.
                    nowPage--;
                }

                @Override
                public void onGetSuccess(final List<ShareInfo> datas) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty page marks the end and shows a toast, and nowPage stays at
                            // that empty page's number.
                            if (datas==null||datas.size()==0) {
                                NotifyUtil.toast(ShareListActivity.this,"没有更多数据");
                                hasEnd = true;
                            }else {
                                adapter.getDatas().addAll(datas);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
