/*
 * Shows a searchable, sortable grid of mall goods loaded ten per page. Typing in the search box,
 * clicking a sort button or picking a TabLayout tab calls refreshData, which resets paging and
 * replaces the grid's contents; scrolling near the end calls loadMoreData, which appends the next
 * page. Both read the shared search text, the sort direction desc and the tag of lastSelectTab,
 * and both check their reply against the query counter so a reply from a superseded search is
 * ignored. Tapping a goods opens its detail screen, and its add button opens a dialog that puts
 * the chosen variant and count in the trolley.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dortafen.util.view.HeaderGridView;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.AdvertInfo;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.bean.MallGoodsInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetMallGoodsListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 商城搜索页面
 */
public class MallHomeSearchFragment extends Fragment {

    private View rootView;
    private EditText btnSearch;
    private ImageButton btnBack;
    private TabLayout tlTbLayout;
    private HeaderGridView gvContainer;

    private Button btnTab1;
    private Button btnTab2;
    private Button btnTab3;
    private Button lastSelectTab;

    private List<AdvertInfo> adverts;
    private MallGoodsAdapter mallAdapter;

    /**
     * nowPage is the last page shown; hasEnd is set when a page comes back empty and stops
     * loadMoreData until refreshData clears it.
     */
    private int nowPage = 1;
    private boolean hasEnd = false;
    private String searchTitle = "";
    /**
     * True means descending; it is sent as order 2, false as 1, and shown as ∧ or ∨ after the
     * active sort label.
     */
    private boolean desc = false;
    /**
     * Counts refreshData calls. A reply carries the count of its request, and one from an older
     * query is dropped.
     */
    private int query = 0;

    public static MallHomeSearchFragment newInstance(String param1, String param2) {
        return new MallHomeSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mall_search, container, false);
        initView(inflater);
        initListener();

        mallAdapter = new MallGoodsAdapter(getContext());
        gvContainer.setAdapter(mallAdapter);
        mallAdapter.setListener(new MallGoodsAdapter.OnItemAddListener() {
            @Override
            public void onAddClick(View view, int position) {
                final MallGoodsInfo goodsInfo = mallAdapter.getDatas().get(position);
                GoodsTypeDialog gtd = GoodsTypeDialog.newInstance(goodsInfo);
                gtd.setGoodsCheckListener(new GoodsTypeDialog.OnGoodsCheckListener() {
                    @Override
                    public void onCheckGoods(MallGoodsInfo.AttrsBean goods, int count) {
                        // goodsInfo is read from the list when the add button is clicked; if that
                        // entry is null a toast shows instead of adding.
                        if (goodsInfo != null) {
                            TrolleyActivity.addGoods(getContext(), goodsInfo, goods, count);
                        } else {
                            NotifyUtil.toast(getContext(), "正在读取商品信息");
                        }
                    }
                });
                gtd.show(getActivity().getSupportFragmentManager(), "goodtypedialog");
            }
        });

        // getData runs after the adapter is set, so the first reply has a grid to fill.
        getData();
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(LayoutInflater inflater) {
        btnSearch = (EditText) rootView.findViewById(R.id.btn_search);
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        gvContainer = (HeaderGridView) rootView.findViewById(R.id.gv_container);
        tlTbLayout = (TabLayout) rootView.findViewById(R.id.tl_tbLayout);

        // desc is still false here, so the sales tab starts with the ∨ mark. Tab tags 2, 1 and 3
        // are set, but refreshData reads its order key from lastSelectTab's tag instead.
        TabLayout.Tab tab2 = tlTbLayout.newTab().setText("销量" + (desc ? "∧" : "∨"));
        tab2.setTag(2);
        tlTbLayout.addTab(tab2);

        TabLayout.Tab tab1 = tlTbLayout.newTab().setText("评论数");
        tab1.setTag(1);
        tlTbLayout.addTab(tab1);

        TabLayout.Tab tab3 = tlTbLayout.newTab().setText("价格");
        tab3.setTag(3);
        tlTbLayout.addTab(tab3);

        btnTab1 = (Button) rootView.findViewById(R.id.btn_tab_1);
        btnTab2 = (Button) rootView.findViewById(R.id.btn_tab_2);
        btnTab3 = (Button) rootView.findViewById(R.id.btn_tab_3);
        // btnTab1 starts as the active sort, and its label gains the arrow for the current
        // direction.
        lastSelectTab = btnTab1;
        lastSelectTab.setText(lastSelectTab.getText() + (desc ? "∧" : "∨"));
    }

    private void initListener() {
        btnSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including each typed character, starts a new search; the query
                // counter makes only the latest reply fill the grid.
                searchTitle = s.toString();
                refreshData();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        gvContainer.setOnScrollListener(new GridViewAutoLoadListener(new GridViewAutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute() {
                loadMoreData();
            }
        }));
        gvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MallGoodsInfo data = mallAdapter.getDatas().get(i);
                Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
                intent.putExtra("goods_id", data.getId());
                startActivity(intent);
            }
        });

        tlTbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moving to another TabLayout tab always starts descending; reselecting the same
                // tab toggles instead.
                desc = true;
                // Arrows are stripped before one is added, so repeated selects never stack marks:
                // a label ending in ∨ loses it and gets ∧, never both.
                String text = ("" + tab.getText()).replaceAll("[∧∨]", "");
                tab.setText(text + (desc ? "∧" : "∨"));
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                String text = ("" + tab.getText()).replaceAll("[∧∨]", "");
                tab.setText(text);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                desc = !desc;
                String text = ("" + tab.getText()).replaceAll("[∧∨]", "");
                tab.setText(text + (desc ? "∧" : "∨"));
                refreshData();
            }
        });


        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the active button flips the direction. Switching to btnTab3 starts
                // descending and switching to either other button starts ascending, after the old
                // button is greyed and its arrow removed.
                if (lastSelectTab == view) {
                    desc = !desc;
                } else {
                    if (view == btnTab3) {
                        desc = true;
                    } else {
                        desc = false;
                    }
                    // 未选择的
                    lastSelectTab.setTextColor(getResources().getColor(R.color.color_gray33));
                    String text = ("" + lastSelectTab.getText()).replaceAll("[∧∨]", "");
                    lastSelectTab.setText(text);
                    // From here lastSelectTab is the clicked button, so the red colour, arrow and
                    // order key below apply to it.
                    lastSelectTab = (Button) view;
                }
                lastSelectTab.setTextColor(getResources().getColor(R.color.color_red));
                String text = ("" + lastSelectTab.getText()).replaceAll("[∧∨]", "");
                lastSelectTab.setText(text + (desc ? "∧" : "∨"));
                refreshData();
            }

        };
        btnTab1.setOnClickListener(tabClick);
        btnTab2.setOnClickListener(tabClick);
        btnTab3.setOnClickListener(tabClick);
    }

    public void getData() {
        refreshData();
    }

    public void refreshData() {
        nowPage = 1;
        hasEnd = false;
        // Each refresh takes a new number. For example, typing "a" then "ab" sends queries 1 and
        // 2; if the first reply arrives last, 1 != 2 and it is dropped.
        final int sent = ++query;

        // Each sort button needs an integer tag, since parseInt throws on anything else, including
        // a missing tag turned into "null".
        int orderby = Integer.parseInt("" + lastSelectTab.getTag());
        // The first page is requested as page 1 with ten goods per page, and the reply replaces
        // the whole list rather than appending.
        CFHttp.getApi().searchMall(-1, searchTitle, -1L, orderby, (desc ? 2 : 1), nowPage, 10,
                new GetMallGoodsListener(getContext()) {
                    @Override
                    public void onGetSuccess(List<MallGoodsInfo> infos) {
                        if (sent != query) {
                            return;
                        }
                        try{
                            mallAdapter.setDatas(infos);
                            mallAdapter.notifyDataSetChanged();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void loadMoreData() {
        if (!hasEnd) {
            // The page number advances when the page arrives, so a failed page is asked again and
            // a second reply for the same page, or one for an older query, is dropped.
            final int sent = query;
            // Example: with nowPage 3, two scroll triggers both ask for page 4. The first reply
            // sets nowPage to 4, so the second sees 4 != 5 and is ignored.
            final int page = nowPage + 1;

            int orderby = Integer.parseInt("" + lastSelectTab.getTag());
            CFHttp.getApi().searchMall(-1, searchTitle, -1L, orderby, (desc ? 2 : 1), page, 10,
                    new GetMallGoodsListener(getContext()) {
                        @Override
                        public void onGetSuccess(List<MallGoodsInfo> infos) {
                            if (sent != query || page != nowPage + 1) {
                                return;
                            }
                            // An empty or null page marks the end and shows a toast; nowPage
                            // stays, and no further pages are asked for until the next refresh.
                            if (infos == null || infos.size() == 0) {
                                NotifyUtil.toast(getActivity(), "没有更多数据");
                                hasEnd = true;
                            } else {
                                nowPage = page;
                                try{
                                    mallAdapter.addDatas(infos);
                                    mallAdapter.notifyDataSetChanged();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }


    public void clickGoods(CoinItemInfo data) {
        // Posts a type 1 MallEvent carrying the chosen coin item on the default EventBus, for any
        // subscriber registered there.
        MallEvent mallEvent = new MallEvent();
        mallEvent.setType(1);
        mallEvent.setGoods(data);
        EventBus.getDefault().post(mallEvent);
    }

}
