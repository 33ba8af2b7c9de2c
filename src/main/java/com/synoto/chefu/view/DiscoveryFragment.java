/*
 * Shows a pageable, pull-to-refresh news list, filtered by an article type chosen from tabs and by
 * an optional search term. initData fetches the types and adds one tab for each. Selecting a tab,
 * searching or swiping down calls refreshData, which reloads page 1, and scrolling to the bottom
 * calls loadMoreData to append the next page. Both loaders share selectStoreType, searchContent,
 * nowPage and hasEnd as the current query and paging state. Tapping a row opens NewsActivity with
 * that item.
 */
package com.synoto.chefu.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.bean.TabTypeInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetNewsListener;
import com.synoto.chefu.http.callback.StoreTypeListener;
import com.synoto.chefu.view.home.SearchFragment;
import com.synoto.chefu.view.news.NewsActivity;
import com.synoto.chefu.view.news.NewsAdapter;

import java.util.List;

public class DiscoveryFragment extends Fragment {
    /**
     *  发现界面
     */

    private View rootView;

    //选择商户类型
    private TabLayout tltypes;

    private TextView btnAddr;
    private LinearLayout btnSearch;
    private TextView tvSearchcontent;

    private ListView lvStore;

    private Button button;

    private SwipeRefreshLayout srlContainer;

    private NewsAdapter newsAdapter;

    public static DiscoveryFragment newInstance(String param1, String param2) {
        return new DiscoveryFragment();
    }

    public DiscoveryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_discovery, container, false);

        // initView must come first, because every listener below is attached to fields it fills
        // from rootView.
        initView();

        srlContainer.setColorSchemeResources(R.color.loadingRed);
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with zero delay runs refreshData on a later pass of the UI message loop,
                // after the swipe callback has returned.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 0);
            }
        });

        newsAdapter = new NewsAdapter(getContext());
        lvStore.setAdapter(newsAdapter);

        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row position maps straight to the adapter item at that index, which is
                // passed to NewsActivity under the key "news".
                NewsItemInfo info = (NewsItemInfo)newsAdapter.getItem(i);

                CLog.d("获取到的新闻:"+info);

                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("news", info);
                startActivity(intent);
            }
        });

        lvStore.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        // Fires only when scrolling stops with the last row in view. For example,
                        // with 10 rows loaded, last visible position 9 equals count 10 minus 1.
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            //滑到底部
                            CLog.d("data:到底部");

                            loadMoreData();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CLog.d("data:"+firstVisibleItem+";"+visibleItemCount+";"+totalItemCount);
            }
        });

        tltypes.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the TabTypeInfo attached in initData. TabLayout selects the first tab
                // added to an empty layout, so this handler also triggers the first refreshData
                // once the types arrive.
                selectStoreType =(TabTypeInfo) tab.getTag();
                DiscoveryFragment.this.refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only records the type and does not reload.
                selectStoreType =(TabTypeInfo) tab.getTag();
            }
        });

        // Runs after the tab listener is registered, so the automatic selection of the first added
        // tab reaches refreshData.
        initData();

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //弹出搜索框
                SearchFragment mdf = new SearchFragment();
                // A submitted search replaces the term and the label. A cancel clears the term and
                // restores the default label. Either way the list reloads from page 1.
                mdf.setListener(new SearchFragment.SearchListener() {
                    @Override
                    public void onSearch(String str) {
                        tvSearchcontent.setText(str);

                        searchContent = str;

                        refreshData();
                    }

                    @Override
                    public void onCancel() {
                        searchContent = "";
                        tvSearchcontent.setText("搜索");

                        refreshData();
                    }
                });

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Shown as a dialog through the activity's fragment manager under the tag "df".
                mdf.show(ft, "df");
            }
        });

        btnAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button only shows a notice.
                NotifyUtil.toast(DiscoveryFragment.this.getActivity(), "当前版本暂不支持选取地区");


            }
        });

        return rootView;
    }

    /**
     * Null until a tab is selected. Null, like a type whose code value is "0", means the request
     * carries no type filter.
     */
    private TabTypeInfo selectStoreType = null;
    //加载文章类型
    private void initData(){

        CFHttp.getApi().getStoresSearchType("ArticleType", new StoreTypeListener(getActivity()) {

            @Override
            public void onGetSuccess(List<TabTypeInfo> data) {

                TabTypeInfo firstType = new TabTypeInfo();

                // Adds one tab per returned type, in list order, labelled with its code name and
                // tagged with the type object that onTabSelected reads.
                for (TabTypeInfo i :data) {
                    TabLayout.Tab tab = tltypes.newTab()
                            .setText(i.getCodeName());
                    tab.setTag(i);
                    tltypes.addTab(tab);
                }
            }

            @Override
            public void onGetFail() {

            }
        });
    }

    /**
     * nowPage is the last page requested; a failed request takes it back. hasEnd turns true once a
     * page comes back empty, and refreshData resets both.
     */
    private int nowPage = 1;
    private boolean hasEnd = false;//是否已经取到最后一页
    /**
     * Empty means no search term; the search dialog sets it and clears it.
     */
    private String searchContent="";

    //刷新数据
    private void refreshData(){
        // Resetting paging here lets loadMoreData resume from page 2 after any reload, even when
        // an earlier query had run out of pages.
        hasEnd = false;
        nowPage = 1;

        // The type argument is empty when no tab is selected or the selected type's code value is
        // "0"; otherwise it is the type's code name. Pages hold 10 items.
        CFHttp.getApi().getNews(selectStoreType == null || "0".equals(selectStoreType.getCodeValue())? "" :selectStoreType.getCodeName(), searchContent+"", 1, 10, new GetNewsListener(getActivity()){
            @Override
            public void onGetSuccess(final List<NewsItemInfo> datas) {

                // The adapter and the spinner are touched only inside runOnUiThread, since list
                // views must be updated on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Replaces the whole list, then stops the pull-to-refresh spinner.
                        newsAdapter.setDatas(datas);
                        newsAdapter.notifyDataSetChanged();

                        srlContainer.setRefreshing(false);
                    }
                });
            }
        });
    }

    //加载更多
    private void loadMoreData(){
        // Once hasEnd is set, no request is made until refreshData clears it.
        if(hasEnd){

        }else{
            // Incremented before the request, so after a refresh at page 1 this asks for page 2.
            nowPage ++;
            CFHttp.getApi().getNews(selectStoreType == null || "0".equals(selectStoreType.getCodeValue())? "" :selectStoreType.getCodeName(), searchContent+"", nowPage, 10, new GetNewsListener(getActivity()){
                @Override
                public void onGetSuccess(final List<NewsItemInfo> datas) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A null or empty page is how the end is detected: a notice shows, and
                            // hasEnd stops further requests.
                            if(datas == null || datas.size() == 0){
                                NotifyUtil.toast(DiscoveryFragment.this.getActivity(), "没有更多数据");
                                hasEnd = true;

                            }else{
                                // Appends in place to the list the adapter already holds, so
                                // earlier pages stay.
                                newsAdapter.getDatas().addAll(datas);
                                newsAdapter.notifyDataSetChanged();

                            }


                        }
                    });
                }

                @Override
                public void onGetFail() {
                    // The page was not received, so the next scroll asks for it again.
                    nowPage--;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Looks up every view from rootView, so it must run after the layout is inflated in
     * onCreateView.
     */
    private void initView(){

        srlContainer = (SwipeRefreshLayout)rootView.findViewById(R.id.srl_container);

        lvStore = (ListView)rootView.findViewById(R.id.lv_store);
        tltypes = (TabLayout)rootView.findViewById(R.id.tl_tbLayout);
        btnAddr = (TextView)rootView.findViewById(R.id.btn_addr);
        btnSearch = (LinearLayout)rootView.findViewById(R.id.btn_search);
        tvSearchcontent = (TextView)rootView.findViewById(R.id.tv_seachcontent);
    }
}
