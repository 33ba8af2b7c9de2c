/*
 * Shows one store's page inside a host screen: a header with logo, banner carousel and favorite
 * toggle, then either a two-column goods list or a store details panel. The host passes the store
 * record through initStoreInfo, which may arrive before or after onCreateView; whichever comes
 * second fills the views and starts the first goods query. refreshData loads page 1 of the search
 * results into MallStoreGoodsAdapter. Scrolling the list to its last row calls loadMoreData to
 * append the next page, and the two methods share nowPage and hasEnd. Item buttons open a goods
 * detail screen, or a type dialog that adds the chosen goods to the trolley.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.net.NetUtil;
import com.dortafen.util.view.NestedScrollListView;
import com.dortafen.util.view.carousel.CarouselView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MallGoodsInfo;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetMallGoodsListener;
import com.synoto.chefu.view.SuangUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MallStoreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MallStoreFragment extends Fragment {
    /**
     * Store record from the host. It stays null until initStoreInfo is called, and the favorite,
     * call and query code does nothing while it is null.
     */
    private StoreAllInfo storeInfo = null;
    /**
     * Set in onCreateView; initStoreInfo checks it to tell whether the views exist yet.
     */
    private View rootView=null;
    /**
     * Last page number whose results are shown; refreshData resets it to 1 and loadMoreData raises
     * it by one for each non-empty page.
     */
    private int nowPage = 1;
    /**
     * True once a query returns no rows; loadMoreData sends nothing while it is set, and
     * refreshData clears it.
     */
    private boolean hasEnd = false;

    public static MallStoreFragment newInstance(String param1, String param2) {
        return new MallStoreFragment();
    }

    public MallStoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mall_store, container, false);
        // Order matters: initView must find the views before initListener attaches listeners and
        // creates the adapter. Both must finish before initStoreInfo, whose refreshData reads
        // etSearch and mallAdapter.
        initView(rootView);
        initListener();
        getData();
        // Applies a store record that arrived before the view existed; if the record arrives
        // later, initStoreInfo does this work itself.
        if (storeInfo != null) initStoreInfo(storeInfo);
        return rootView;
    }

    /**
     * Saves the record and, only when the view exists, fills the header, carousel and details
     * panel and reloads the goods. Calling it again with a new record repaints everything and
     * restarts paging at page 1.
     */
    public void initStoreInfo(StoreAllInfo storeInfo) {
        this.storeInfo = storeInfo;
        if (rootView != null) {
            // Resets the page to the goods tab: list shown, details panel hidden.
            lvContent.setVisibility(View.VISIBLE);
            llStoreinfo.setVisibility(View.GONE);
            // The heart icon reflects iscollect: 1 shows the on icon, and any other value shows
            // the off icon.
            Drawable top = getResources().getDrawable(storeInfo.getIscollect() == 1 ? R.mipmap.icon_love_on : R.mipmap.icon_store_favorite_off);
            btnFavorite.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

            tvTitle.setText("" + storeInfo.getName());
            ImageLoader.getInstance().displayImage(storeInfo.getLogo(), ivStoreicon, ImageLoaderConfig.getStoreConfig(getContext()));
            ArrayList<String> imgs = new ArrayList<>();
            // The carousel gets a separate ArrayList holding the ad image addresses rather than
            // the record's own list object.
            imgs.addAll(storeInfo.getAdimgs());
            cvList.setData(imgs);
            cvList.setAutoSwitch(5000);

            ImageLoader.getInstance().displayImage(storeInfo.getLicense(), ivLicense, ImageLoaderConfig.getStoreConfig(getContext()));
            tvStorename.setText("" + storeInfo.getName());
            tvStoreaddr.setText("" + storeInfo.getAddress());
            tvOpentime.setText("" + storeInfo.getBusinesshours());

            // Starts the goods query now that storeInfo is set, since refreshData returns early
            // without it.
            refreshData();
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
    private CarouselView cvList;
    private TextView btnFavorite;
    private NestedScrollView nsvScroll;
    private ImageButton btnBack;
    private NestedScrollListView lvContent;

    private EditText etSearch;
    private ImageButton btnSearch;
    /**
     * btnStoreInfo and btnAllgoods act as two tabs: the disabled one marks the tab being shown.
     */
    private TextView btnStoreInfo;
    private TextView btnAllgoods;
    private TextView tvTitle;
    private ImageView ivStoreicon;
    private TextView btnCallphone;
    private TextView tvStorename;
    private TextView tvStoreaddr;
    private TextView tvOpentime;
    private ImageView ivLicense;
    private LinearLayout llStoreinfo;

    /**
     * Wires every button and the list. It also creates mallAdapter, so refreshData and
     * loadMoreData must not run before it.
     */
    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        btnStoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the details panel and re-enables the goods tab button so the user
                // can switch back.
                if (btnStoreInfo.isEnabled()) {
                    btnStoreInfo.setEnabled(false);
                    lvContent.setVisibility(View.GONE);
                    llStoreinfo.setVisibility(View.VISIBLE);
                }
                btnAllgoods.setEnabled(true);
            }
        });
        btnAllgoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnAllgoods.isEnabled()) {
                    btnAllgoods.setEnabled(false);
                    lvContent.setVisibility(View.VISIBLE);
                    llStoreinfo.setVisibility(View.GONE);
                }
                btnStoreInfo.setEnabled(true);
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips iscollect locally first and redraws the icon at once. The request
                // callbacks only log, so the icon keeps the new state whatever the server replies.
                if (storeInfo != null) {
                    if (storeInfo.getIscollect() == 1) {
                        storeInfo.setIscollect(0);
                        CFHttp.getApi().delCollect(storeInfo.getId(), new NetUtil.HttpCallback() {
                            @Override
                            public void onHttpResult(int code, String result) {
                                CLog.d("取消收藏结果:" + result);
                            }
                        });
                    } else {
                        storeInfo.setIscollect(1);
                        // Sends the store id, name and logo with the fixed type 3.
                        CFHttp.getApi().collectContent(storeInfo.getId(), storeInfo.getName(), storeInfo.getLogo(), 3, new NetUtil.HttpCallback() {
                            @Override
                            public void onHttpResult(int code, String result) {
                                CLog.d("收藏结果:" + result);
                            }
                        });
                    }
                    Drawable top = getResources().getDrawable(storeInfo.getIscollect() == 1 ? R.mipmap.icon_love_on : R.mipmap.icon_store_favorite_off);
                    btnFavorite.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search restarts from page 1 with the current text of etSearch.
                refreshData();
            }
        });
        // The adapter is attached before any data arrives; refreshData fills it later.
        mallAdapter = new MallStoreGoodsAdapter(getContext());
        lvContent.setAdapter(mallAdapter);
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        //如果下拉到底
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            CLog.d("data:到底部");
                            loadMoreData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view1, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CLog.d("data:" + firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
            }
        });
        mallAdapter.setGoodsClickListener(new MallStoreGoodsAdapter.onGoodsClickListener() {
            @Override
            public void onAddClick(View v, final MallGoodsInfo goodsInfo) {
                // The dialog picks an attribute and a count; only its confirm callback adds to the
                // trolley, together with the tapped goods record.
                final GoodsTypeDialog dialog = GoodsTypeDialog.newInstance(goodsInfo);
                dialog.setGoodsCheckListener(new GoodsTypeDialog.OnGoodsCheckListener() {
                    @Override
                    public void onCheckGoods(MallGoodsInfo.AttrsBean goods, int count) {
                        if (goodsInfo != null) {
                            TrolleyActivity.addGoods(getContext(), goodsInfo, goods, count);
                        } else {
                            NotifyUtil.toast(getContext(), "正在读取商品信息");
                        }
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "goodtypedialog");
            }

            @Override
            public void onGoodsClick(MallGoodsInfo data) {
                // Opens the detail screen, passing the goods id under the key "goods_id".
                Intent intent = new Intent(getContext(), GoodsInfoActivity.class);
                intent.putExtra("goods_id", data.getId());
                startActivity(intent);
            }
        });
        btnCallphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing needs the store record for its phone number, so taps before the record
                // arrives do nothing.
                if (storeInfo != null) {
                    SuangUtil.call(getContext(), storeInfo.getTel());
                }
            }
        });
    }

    public void getData() {
    }

    private void initView(View rootView) {
        cvList = (CarouselView) rootView.findViewById(R.id.cv_list);
        btnFavorite = (TextView) rootView.findViewById(R.id.btn_favorite);
        nsvScroll = (NestedScrollView) rootView.findViewById(R.id.nsv_scroll);
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        lvContent = (NestedScrollListView) rootView.findViewById(R.id.lv_content);

        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        cvList = (CarouselView) rootView.findViewById(R.id.cv_list);
        ivStoreicon = (ImageView) rootView.findViewById(R.id.iv_storeicon);

        btnSearch = (ImageButton) rootView.findViewById(R.id.btn_search);
        btnFavorite = (TextView) rootView.findViewById(R.id.btn_favorite);
        btnAllgoods = (TextView) rootView.findViewById(R.id.btn_allgoods);
        btnStoreInfo = (TextView) rootView.findViewById(R.id.btn_store_info);
        btnCallphone = (TextView) rootView.findViewById(R.id.btn_callphone);

        nsvScroll = (NestedScrollView) rootView.findViewById(R.id.nsv_scroll);
        lvContent = (NestedScrollListView) rootView.findViewById(R.id.lv_content);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        etSearch = (EditText) rootView.findViewById(R.id.et_search);
        tvStorename = (TextView) rootView.findViewById(R.id.tv_storename);
        tvStoreaddr = (TextView) rootView.findViewById(R.id.tv_storeaddr);
        tvOpentime = (TextView) rootView.findViewById(R.id.tv_opentime);
        ivLicense = (ImageView) rootView.findViewById(R.id.iv_license);
        llStoreinfo = (LinearLayout) rootView.findViewById(R.id.ll_storeinfo);
    }

    private MallStoreGoodsAdapter mallAdapter;

    /**
     * Replaces the list with page 1 of the store's goods, 10 per page, filtered by the search
     * text. nowPage and hasEnd are reset before sending, so paging starts over whatever this
     * request returns.
     */
    public void refreshData() {
        if (storeInfo == null) return;
        nowPage = 1;
        hasEnd = false;
        CFHttp.getApi().searchMall(-1, "" + etSearch.getText(), storeInfo.getId(), 1, 1, nowPage, 10, new GetMallGoodsListener(getContext()) {
            @Override
            public void onGetSuccess(List<MallGoodsInfo> datas) {
                // An empty first page marks the end, so scrolling sends no page 2 request until
                // the next refresh.
                if (datas == null || datas.size() == 0) {
                    NotifyUtil.toast(getActivity(), "没有数据");
                    hasEnd = true;
                } else {
                    try {
                        // setDatas hands this very list to the adapter, and later pages are
                        // appended into it.
                        mallAdapter.setDatas(datas);
                        mallAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The page number advances when its page arrives. An empty page sets hasEnd, and then calls do
     * nothing until refreshData.
     */
    public void loadMoreData() {
        if (!hasEnd && storeInfo != null) {
            // Asks for the page after the last one shown. nowPage moves only in the callback, so
            // repeated bottom hits before the reply all ask for the same page: with nowPage 1,
            // each request is for page 2 until a non-empty page 2 arrives and sets nowPage to 2.
            final int page = nowPage + 1;
            CFHttp.getApi().searchMall(-1, "" + etSearch.getText(), storeInfo.getId(), 1, 1, page, 10, new GetMallGoodsListener(getContext()) {
                @Override
                public void onGetSuccess(List<MallGoodsInfo> datas) {
                    // A second reply for the same page is dropped.
                    if (page != nowPage + 1) {
                        return;
                    }
                    if (datas == null || datas.size() == 0) {
                        NotifyUtil.toast(getActivity(), "没有更多数据");
                        hasEnd = true;
                    } else {
                        nowPage = page;
                        try {
                            // Appends to the adapter's current list, so the new rows follow the
                            // existing ones.
                            mallAdapter.addDatas(datas);
                            mallAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
