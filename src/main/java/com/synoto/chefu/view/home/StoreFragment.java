/*
 * Shows a paged, pull-to-refresh list of stores, filtered by a type tab and a search text. The
 * type tabs come from a server request in initData. Selecting a tab, submitting or cancelling a
 * search, or pulling down each calls refreshData, which resets to page 1 and replaces the
 * adapter's list. Scrolling to the last row while idle calls loadMoreData, which asks for the next
 * 15-row page and appends it until an empty page sets hasEnd. Both requests read the shared fields
 * selectStoreType, searchContent, nowPage and hasEnd, plus the current location from LocationUtil,
 * and tapping a row opens StoreInfoActivity with a shared-image transition.
 */
package com.synoto.chefu.view.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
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

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.dortafen.util.CLog;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.bean.StoreListInfo;
import com.synoto.chefu.bean.TabTypeInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetStoreListener;
import com.synoto.chefu.http.callback.StoreTypeListener;
import com.synoto.chefu.view.SuangUtil;
import com.synoto.chefu.view.store.StoreAdapter;
import com.synoto.chefu.view.store.StoreInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreFragment extends Fragment {
    public static HomeMenuEvent showEvent;
    private View rootView;
    private TabLayout tltypes;
    private ListView lvStore;
    private StoreAdapter storeAdapter;
    private SwipeRefreshLayout srlContainer;
    private TextView tvSearchcontent;
    private LinearLayout btnSearch;
    /**
     * Tag of the selected tab; while it is null, both requests send type 0.
     */
    private TabTypeInfo selectStoreType = null;
    /**
     * Search text sent with each request; it is the empty string when no search is active.
     */
    private String searchContent = "";
    /**
     * 1-based number of the last page requested; refreshData resets it to 1 and loadMoreData
     * raises it before each request.
     */
    private int nowPage = 1;
    private TextView btnAddr;
    /**
     * Set once a load-more page comes back null or empty, which stops further page requests until
     * refreshData clears it.
     */
    private boolean hasEnd = false;
    private Button button;

    public StoreFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment StoreFragment.
     */
    public static StoreFragment newInstance(String param1, String param2) {
        return new StoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_store, container, false);

        // initView must run first, because every listener below is set on views that it looks up.
        initView();

        //刷新控制
        srlContainer.setColorSchemeResources(R.color.loadingRed);
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //准备刷新数据
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 0);

            }
        });

        //门店adapter
        storeAdapter = new StoreAdapter(getContext());
        lvStore.setAdapter(storeAdapter);
        //点击门店事件
        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The store is opened only when getUserOrLogin returns non-null.
                if (SuangUtil.getUserOrLogin(getActivity()) != null) {
                    StoreListInfo info = (StoreListInfo) storeAdapter.getItem(position);
                    StoreAdapter.Holder h = storeAdapter.getHolder(view);
                    // The row's image is the shared element, and its transition name comes from
                    // anim_store_image, so the target activity must use the same name for the
                    // animation to match.
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(), h.ivImage, getActivity().getResources().getString(R.string.anim_store_image));
                    CLog.d("启动store:" + info);
                    Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
                    // StoreInfoActivity receives the store by its id under the key store_id.
                    intent.putExtra("store_id", info.getId());
                    startActivity(intent, optionsCompat.toBundle());
                }
            }
        });
        //滑动监听
        lvStore.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://滑动停止时
                        // Only the idle state is checked, so loading waits until scrolling stops;
                        // with 15 rows, a last visible position of 14 triggers it.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            CLog.d("data:到底部");
                            loadMoreData();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                CLog.d("data:" + firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
            }
        });

        tltypes.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab's tag is the TabTypeInfo set in initData, and its code value becomes
                // the type filter in refreshData.
                selectStoreType = (TabTypeInfo) tab.getTag();
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab keeps its type but does not reload the list.
                selectStoreType = (TabTypeInfo) tab.getTag();
            }
        });
        // initData runs after the tab listener is attached; adding the first tab to the empty
        // TabLayout selects it, which fires onTabSelected and so loads the first page.
        initData();
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment mdf = new SearchFragment();
                // The search dialog reports back through this listener, and both outcomes restart
                // paging through refreshData.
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
                // The dialog is shown in a fade transaction under the tag df.
                mdf.show(ft, "df");
            }
        });
        btnAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtil.getLocationUtil().selectCity(getActivity(), new LocationUtil.OnChoseCityListener() {
                    @Override
                    public void onPick(String city, float latitude, float longitude) {
                        // Only the label changes; the picked latitude and longitude are not kept
                        // here, and requests still read LocationUtil's location.
                        btnAddr.setText(city);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        return rootView;
    }

    /**
     * Builds the type tabs from the StoreTag list returned by the server and sets the city label
     * from the cached location.
     */
    private void initData() {
        CFHttp.getApi().getStoresSearchType("StoreTag", new StoreTypeListener(getActivity()) {
            @Override
            public void onGetSuccess(List<TabTypeInfo> data) {
                TabTypeInfo allData = new TabTypeInfo();
                allData.setCodeName("全部门店");
                allData.setCodeValue("0");
                allData.setOrderNum(0l);
                // A null list is replaced with an empty one so the all-stores entry still gets a
                // tab.
                if(data==null){
                    data= new ArrayList<TabTypeInfo>();
                }

                // Inserting at index 0 puts the all-stores tab, with code value 0, first, which is
                // why selectTab(0) picks it.
                data.add(0, allData);

                for (TabTypeInfo i : data) {
                    TabLayout.Tab tab = tltypes.newTab().setText(i.getCodeName());
                    tab.setTag(i);
                    tltypes.addTab(tab);
                }
            }

            @Override
            public void onGetFail() {

            }
        });
        BaseLocation location = LocationUtil.getLocationUtil().getLocation();
        // An empty city name shows 未定位 instead.
        if (!"".equals(location.getCity())) {
            btnAddr.setText(location.getCity());
        } else {
            btnAddr.setText("未定位");
        }
    }

    /**
     * code is a tab position, not a code value; a position with no tab does nothing.
     */
    public void selectTab(int code) {
        TabLayout.Tab tab = tltypes.getTabAt(code);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 刷新门店数据
     */
    private void refreshData() {
        BaseLocation loc = LocationUtil.getLocationUtil().getLocation();
        // Clearing hasEnd and resetting nowPage before the request lets paging start over for the
        // new filter.
        hasEnd = false;
        nowPage = 1;
        // The type filter is the selected tab's code value as an int, or 0 when no tab is
        // selected; the page size of 15 is the same as in loadMoreData.
        CFHttp.getApi().getStores(0, selectStoreType != null ? Integer.parseInt(selectStoreType.getCodeValue()) : 0,
                searchContent, loc.getLatitude(), loc.getLongitude(), "", "", 0, 0, nowPage, 15, new GetStoreListener(this.getActivity()) {
                    @Override
                    public void onGetSuccess(List<StoreListInfo> datas) {
                        try {
                            // The adapter and spinner are updated on the UI thread; the try block
                            // catches the exception raised if the fragment has no activity when
                            // the result arrives.
                            StoreFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // setDatas replaces the whole list, whereas loadMoreData
                                    // appends to it.
                                    storeAdapter.setDatas(datas);
                                    storeAdapter.notifyDataSetChanged();
                                    srlContainer.setRefreshing(false);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }
                });
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        if (!hasEnd) {
            // The page number rises before the request so that it asks for the next page;
            // onGetFail undoes the increase.
            nowPage++;
            final BaseLocation loc = LocationUtil.getLocationUtil().getLocation();
            CFHttp.getApi().getStores(0, selectStoreType != null ? Integer.parseInt(selectStoreType.getCodeValue()) : 0,
                    searchContent, loc.getLatitude(), loc.getLongitude(), "", "", 0, 0, nowPage, 15, new GetStoreListener(this.getActivity()) {
                        @Override
                        public void onGetSuccess(final List<StoreListInfo> datas) {
                            StoreFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty page marks the end and toasts 没有更多数据, so
                                    // later scrolls to the bottom send no request.
                                    if (datas == null || datas.size() == 0) {
                                        NotifyUtil.toast(StoreFragment.this.getActivity(), "没有更多数据");
                                        hasEnd = true;
                                    } else {
                                        // Rows are appended to the adapter's own list in place, so
                                        // page 2 rows follow page 1.
                                        storeAdapter.getDatas().addAll(datas);
                                        storeAdapter.notifyDataSetChanged();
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

    private void initView() {
        srlContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_container);
        lvStore = (ListView) rootView.findViewById(R.id.lv_store);
        tltypes = (TabLayout) rootView.findViewById(R.id.tl_tbLayout);
        tvSearchcontent = (TextView) rootView.findViewById(R.id.tv_searchcontent);
        btnSearch = (LinearLayout) rootView.findViewById(R.id.btn_search);
        btnAddr = (TextView) rootView.findViewById(R.id.btn_addr);
    }

    /**
     * Sorts data in place by straight-line distance from the cached location, in whole kilometres,
     * and returns the same list.
     */
    List<StoreListInfo> sortStore(List<StoreListInfo> data) {
        Collections.sort(data, new Comparator<StoreListInfo>() {
            // The location and its LatLng are read once, when the comparator is built, not on each
            // comparison.
            BaseLocation location = LocationUtil.getLocationUtil().getLocation();
            LatLng now = new LatLng(location.getLatitude(), location.getLongitude());

            @Override
            public int compare(StoreListInfo info1, StoreListInfo info2) {
                if (!"".equals(location.getCity())) {
                    LatLng store1 = new LatLng(info1.getLat(), info1.getLng());
                    long distance1 = (long) AMapUtils.calculateLineDistance(now, store1);
                    LatLng store2 = new LatLng(info2.getLat(), info2.getLng());
                    long distance2 = (long) AMapUtils.calculateLineDistance(now, store2);
                    // Distances are truncated to kilometres before subtracting, so stores at 2,500
                    // m and 900 m give 2 - 0 = 2 and the second sorts first, while 1,100 m and
                    // 1,900 m both give 1 and compare equal.
                    return (int) (distance1 / 1000 - distance2 / 1000);
                }
                return 1;
            }
        });
        return data;
    }

}
