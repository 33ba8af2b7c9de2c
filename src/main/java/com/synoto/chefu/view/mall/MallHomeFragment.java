/*
 * Builds the mall home screen: a ListView whose header (ViewMallHeader) holds an ad carousel,
 * hot-goods slots and a row of tag tabs, followed by a paged list of stores. getData sends the tag
 * request and the advert request one after the other without waiting. When the tags arrive, the
 * tabs are built on the UI thread and refreshData loads page 1 of stores for the selected tab and
 * the current location. Selecting a tab refreshes the list. Scrolling to the bottom while idle
 * loads the next page, and this stops once an empty page sets hasEnd. nowPage, hasEnd and
 * searchTitle are the state shared by refresh and load-more.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.view.HeaderGridView;
import com.dortafen.util.view.NestedScrollListView;
import com.dortafen.util.view.carousel.CarouselView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.AdvertInfo;
import com.synoto.chefu.bean.MallStoreInfo;
import com.synoto.chefu.bean.MallTag;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetMallStoresListener;
import com.synoto.chefu.http.callback.GetMallTagsListener;
import com.synoto.chefu.http.callback.MallAdvertListener;
import com.synoto.chefu.view.SuangUtil;

import java.util.ArrayList;
import java.util.List;

public class MallHomeFragment extends Fragment {

    /**
     * Holds only the stores. The ListView adds one header in front of it, so list positions are
     * one higher than adapter indices.
     */
    MallHomeItemAdapter homeAdapter;

    private ImageButton btnBack;
    private TextView btnSearch;

    private HeaderGridView gvContainer;

    private ImageView ivYanxuan0;
    private ImageView ivYanxuan1;
    private ImageView ivYanxuan2;

    private View rootView;
    private NestedScrollListView lvContent;


    private List<AdvertInfo> adverts;
    private NestedScrollView nsvScroll;

    private ViewMallHeader headerView;

    /**
     * Never reassigned in this class, so every store request sends an empty title.
     */
    private String searchTitle = "";
    /**
     * Both requests send nowPage, and refreshData resets it to 1. hasEnd blocks loadMoreData after
     * an empty page, until the next refresh clears it.
     */
    private int nowPage = 1;
    private boolean hasEnd = false;

    public static MallHomeFragment newInstance(String param1, String param2) {
        return new MallHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mall_home, container, false);
        // initView must come before initListener because the listeners attach to headerView and
        // lvContent, which initView creates.
        initView(rootView);
        initListener();
        initData();
        getData();
        return rootView;
    }

    private void initData() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initListener() {
        headerView.cvList.setOnItemClickListener(new CarouselView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The carousel images are built from the adverts list in the same order, so
                // carousel index i maps to adverts.get(i).
                Uri uri = Uri.parse(adverts.get(index).getLinkUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        headerView.tlTbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change reloads page 1 for the newly selected tag and replaces the
                // current store list.
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MallActivity.class);
                startActivity(intent);
            }
        });


        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    // Load-more fires only when scrolling stops and the last row is visible.
                    // getCount includes the header, so with a header and 10 stores the count is 11
                    // and the check passes when position 10 is visible.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            CLog.d("data:到底部");
                            loadMoreData();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Only logs the scroll position; paging is driven by onScrollStateChanged.
                CLog.d("data:" + firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
            }
        });


        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(getContext(), MallStoreInfoActivity.class);
                // Position 0 is the header, so the store index is position minus one. For example,
                // a tap at position 3 opens the store at adapter index 2.
                intent.putExtra("store_id",homeAdapter.getDatas().get(position-1).getId());
                startActivity(intent);
            }
        });
    }


    public void getData() {
        CFHttp.getApi().getCodeByParent("MallProject", new GetMallTagsListener(getContext()) {
            @Override
            public void onGetSuccess(final List<MallTag> datas) {
                CLog.d("获取到的tag：" + datas);

                // The tabs are built on the UI thread through rootView.post. initTags runs before
                // refreshData because refreshData reads the tag of the selected tab.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        headerView.initTags(datas);
                        refreshData();
                    }
                });
            }
        });


        CFHttp.getApi().getMallAdverts(new MallAdvertListener(getActivity()) {
            @Override
            public void onGetSuccess(List<AdvertInfo> mallHome, List<AdvertInfo> mallTop) {
                // Kept for the carousel click handler. A null or empty list gives the carousel an
                // empty image list.
                adverts = mallHome;
                CLog.d("malladvert", "获取商店广告:" + mallHome);
                ArrayList<String> imgs = new ArrayList<>();
                if (mallHome != null && mallHome.size() > 0) {
                    for (AdvertInfo info : mallHome) {
                        imgs.add(info.getUploadImg());
                    }
                }
                headerView.cvList.setData(imgs);
                headerView.cvList.setAutoSwitch(10 * 1000);

                // Hot slots are filled from the second advert list (mallTop), apart from the
                // carousel.
                initHotData(mallTop);
            }

            @Override
            public void onGetFail() {
                // Any exception thrown while showing the failure toast is printed and not
                // rethrown.
                try {
                    NotifyUtil.toast(MallHomeFragment.this.getContext(),"广告获取失败");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Advert i goes into slot hotGoods[i], so the list must not be longer than the slot array.
     * Each filled slot's parent and the slot itself become visible, and the image is loaded with
     * the store image config. The advert is stored as the view's tag, and the one shared listener
     * reads it back on click. Slots past the end of the list keep their previous visibility, and a
     * null list changes nothing.
     */
    public void initHotData(List<AdvertInfo> datas) {
        if (datas != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickGoods((AdvertInfo) v.getTag());
                }
            };
            for (int i = 0; i < datas.size(); i++) {
                ((View) headerView.hotGoods[i].getParent()).setVisibility(View.VISIBLE);
                headerView.hotGoods[i].setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(datas.get(i).getUploadImg(), (ImageView) headerView.hotGoods[i], ImageLoaderConfig.getStoreConfig(getContext()));
                headerView.hotGoods[i].setTag(datas.get(i));
                headerView.hotGoods[i].setOnClickListener(listener);
            }
        }
    }


    private void initView(View rootView) {
        btnBack = rootView.findViewById(R.id.btn_back);
        btnSearch = rootView.findViewById(R.id.btn_search);

        gvContainer = rootView.findViewById(R.id.gv_container);

        ivYanxuan0 = rootView.findViewById(R.id.iv_yanxuan_0);
        ivYanxuan1 = rootView.findViewById(R.id.iv_yanxuan_1);
        ivYanxuan2 = rootView.findViewById(R.id.iv_yanxuan_2);

        nsvScroll = rootView.findViewById(R.id.nsv_scroll);
        lvContent = rootView.findViewById(R.id.lv_content);

        homeAdapter = new MallHomeItemAdapter(getContext());

        headerView = new ViewMallHeader(getContext());
        lvContent.addHeaderView(headerView.rootView);
        lvContent.setAdapter(homeAdapter);
    }

    public void refreshData() {
        // Paging restarts at 1 and hasEnd is cleared, so load-more works again. The result
        // replaces the adapter data instead of appending.
        nowPage = 1;
        hasEnd = false;
        try {
            NotifyUtil.showProgress(getActivity());
            // A missing selected tab, a non-numeric code value or a missing location throws. It is
            // caught below, and then no request is sent and the progress is hidden.
            MallTag tag = (MallTag) headerView.tlTbLayout.getTabAt(headerView.tlTbLayout.getSelectedTabPosition()).getTag();
            CLog.d("选择的tag:"+tag);
            // The selected tag's code value is parsed as an int. A page size of 10 is sent along
            // with the current longitude and latitude.
            CFHttp.getApi().getMallStores(-1L, Integer.parseInt(tag.getCodeValue()), searchTitle,
                    LocationUtil.getLocationUtil().getLocation().getLongitude(),
                    LocationUtil.getLocationUtil().getLocation().getLatitude(),
                    nowPage, 10, new GetMallStoresListener(getContext()) {
                        @Override
                        public void onGetSuccess(List<MallStoreInfo> datas) {
                            NotifyUtil.hideProgress();
                            CLog.d("获取到的商品:" + datas);
                            // Replaces the adapter contents, unlike loadMoreData, which appends.
                            homeAdapter.setDatas(datas);
                            homeAdapter.notifyDataSetChanged();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            NotifyUtil.hideProgress();
            NotifyUtil.toast(getActivity(), "获取商店失败");
        }

    }

    private void loadMoreData() {
        if (!hasEnd) {
            // The page is advanced before the request, so after a refresh at page 1 the first
            // scroll to the bottom asks for page 2, 10 per page.
            nowPage++;
            try {
                MallTag tag = (MallTag) headerView.tlTbLayout.getTabAt(headerView.tlTbLayout.getSelectedTabPosition()).getTag();
                CFHttp.getApi().getMallStores(-1L, Integer.parseInt(tag.getCodeValue()), searchTitle,
                        LocationUtil.getLocationUtil().getLocation().getLongitude(),
                        LocationUtil.getLocationUtil().getLocation().getLatitude(),
                        nowPage, 10, new GetMallStoresListener(getContext()) {
                            @Override
                            public void onGetSuccess(List<MallStoreInfo> datas) {
                                // A null or empty page ends paging: a toast is shown and hasEnd is
                                // set, so later scrolls to the bottom send no request until
                                // refreshData runs. nowPage keeps its advanced value.
                                if (datas == null || datas.size() == 0) {
                                    NotifyUtil.toast(getActivity(), "没有更多数据");
                                    hasEnd = true;
                                } else {
                                    CLog.d("获取到的商品:" + datas);
                                    // Appends below the rows already shown, so earlier pages stay
                                    // in the list.
                                    homeAdapter.addDatas(datas);
                                    homeAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void clickGoods(AdvertInfo info) {
        // Hot-goods clicks pass the advert stored in the view's tag to SuangUtil.advertEvent along
        // with the context.
        SuangUtil.advertEvent(getContext(), info);
    }
}
