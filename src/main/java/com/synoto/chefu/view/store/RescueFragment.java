/*
 * Lists the rescue services of one store. When the view is created, it titles the page with the
 * store's name and asks the API for the store's items under the rescue project. It then fills the
 * adapter from the answer on the UI thread. The store comes from the static storeInfo, so
 * setStoreInfo must run before the view is created. A tap on a row dials that row's number, and
 * the back button finishes the whole host activity, not just this fragment.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.RescueItem;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.RescueItemListener;
import com.synoto.chefu.view.SuangUtil;

import java.util.List;

/**
 * 救援页面: the rescue entries of the store in storeInfo. A tap on an entry dials its number.
 */
public class RescueFragment extends Fragment {
    /**
     * The rescue project of a store, the same code as the rescue tag that routes a store here.
     */
    private static final long PROJECT_RESCUE = 7;

    private View rootView;
    private ImageButton btnBack;
    private TextView tvTitle;
    private ListView lvContent;
    private RescueAdapter adapter;
    /**
     * Static and shared, like InsureFragment's. It must be set through setStoreInfo before the
     * view is created, because setData and the request read it.
     */
    private static StoreAllInfo storeInfo = null;

    /**
     * Overwrites the one shared value, so the last store set is the one any later view creation
     * shows.
     */
    public static void setStoreInfo(StoreAllInfo storeInfo) {
        RescueFragment.storeInfo = storeInfo;
    }

    public RescueFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rescue, container, false);
        // initView must come first: it assigns tvTitle and adapter, which setData and the item
        // listener use.
        initView(rootView);
        initListener();
        // Runs on every view creation, so each new view sends a fresh request and fills its own
        // new adapter.
        setData();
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

    private void initView(View rootView) {
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        lvContent = (ListView) rootView.findViewById(R.id.lv_content);
        // The adapter starts empty; its rows arrive only when the request's answer lands.
        adapter = new RescueAdapter(getContext());
        lvContent.setAdapter(adapter);
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity closes every screen it hosts along with this fragment.
                getActivity().finish();
            }
        });
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, the one the last successful
                // answer set.
                RescueItem item = (RescueItem) adapter.getItem(position);
                // getTel is appended to an empty string, so whatever type it returns reaches the
                // dialer as text.
                SuangUtil.call(getContext(), item.getTel() + "");
            }
        });
    }

    public void setData() {
        tvTitle.setText("" + storeInfo.getName());
        // A fixed project code of 7 asks only for rescue items of this store's id.
        CFHttp.getApi().getStoreItem(storeInfo.getId(), PROJECT_RESCUE, new RescueItemListener() {
            @Override
            public void onGetSuccess(final List<RescueItem> datas) {
                CLog.d("救援项目:" + datas);
                // Adapter changes go through runOnUiThread because a list's adapter data must
                // change on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The answer's list replaces the adapter's list outright, and
                        // notifyDataSetChanged makes the list redraw from it.
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onGetFail() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list keeps whatever rows it had; only a toast tells the
                        // user.
                        NotifyUtil.toast(getActivity(), "获取救援信息失败");
                    }
                });
            }
        });
    }
}
