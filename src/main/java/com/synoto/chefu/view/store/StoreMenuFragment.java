/*
 * Builds the store menu shown inside StoreInfoFragment: one row per service project and a short
 * list of store comments. setStoreInfo keeps the data and, once the view exists, adds the project
 * rows and calls getData to fetch comments; onCreateView replays data that was set earlier.
 * Tapping a project row posts that project on the default EventBus for the parent's onMainMenu.
 * Tapping a comment row or the more button opens StoreCommActivity with a shared-element
 * transition.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.bean.StoreCommInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.StoreCommListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 商家菜单页面：服务项目和评论
 */
public class StoreMenuFragment extends Fragment {

    private View rootView;
    private LinearLayout llTypes;//类型
    private LinearLayout llStoreComm;//商家的评论列表
    private LinearLayout btnMorecomm;
    /**
     * Null until setStoreInfo runs; the listeners return early on null and getData needs it set.
     */
    private StoreAllInfo storeAllInfo = null;
    private TextView tvCommTitle;

    public StoreMenuFragment() {
        // Required empty public constructor
    }

    public static StoreMenuFragment newInstance(String param1, String param2) {
        return new StoreMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store_menu, container, false);
        initView(rootView);
        initListener();
        if(storeAllInfo!=null)
        {
            setStoreInfo(storeAllInfo);
        }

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

    private void initListener() {
        btnMorecomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storeAllInfo==null)return;
                // tv_comm_title is the shared element under the name anim_store_comm; the
                // animation pairs it with a view of the same name in StoreCommActivity.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),rootView.findViewById(R.id.tv_comm_title),"anim_store_comm");
                Intent intent = new Intent(getActivity(),StoreCommActivity.class);
                intent.putExtra("store_id",storeAllInfo.getId());
                ActivityCompat.startActivity(getActivity(),intent,options.toBundle());
            }
        });
    }

    /**
     * 获取商家评论
     */
    public void getData()
    {
        // Needs storeAllInfo to be non-null; setStoreInfo is the only caller here and sets it
        // first. The request is sent with the arguments 1 and 3. Each returned comment becomes a
        // row appended to llStoreComm, so a second call adds more rows instead of replacing them.
        // A failed request leaves the list unchanged.
        CFHttp.getApi().getStoreComm(storeAllInfo.getId(), 1, 3, new StoreCommListener(getActivity()) {
            @Override
            public void onGetSuccess(List<StoreCommInfo> data) {
                CLog.d("获取评论列表:"+data);
                // The adapter serves only as a factory for row holders; no list view is attached
                // to it.
                StoreCommAdapter adapter = new StoreCommAdapter(getActivity());
                for (StoreCommInfo i : data) {
                    StoreCommAdapter.Holder holder = adapter.createView();
                    holder.setData(i);
                    llStoreComm.addView(holder.rootView);
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),rootView.findViewById(R.id.tv_comm_title),"anim_store_comm");
                            Intent intent = new Intent(getActivity(),StoreCommActivity.class);
                            intent.putExtra("store_id",storeAllInfo.getId());
                            ActivityCompat.startActivity(getActivity(),intent,options.toBundle());
                        }
                    });

                }
            }

            @Override
            public void onGetFail() {

            }
        });
    }

    /**
     * Keeps the data and returns while the view does not exist yet (llTypes is null), leaving
     * onCreateView to call back. Each project becomes a row whose click posts that exact bean,
     * because the loop variable is captured separately on each pass. The project list must not be
     * null.
     */
    public void setStoreInfo(StoreAllInfo info){
        storeAllInfo = info;
        if(llTypes==null)return;

        for (StoreAllInfo.ProjectsBean i : info.getProjects()) {
            StoreTypeAdapter.Holder holder = new StoreTypeAdapter.Holder(getActivity());
            holder.setData(i);
            llTypes.addView(holder.rootView);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CLog.d("csl_test 开始点击事件");
                    EventBus.getDefault().post(i);
                }
            });
        }
        getData();

    }
    private void initView(View rootView) {
        llTypes = (LinearLayout) rootView.findViewById(R.id.ll_types);
        llStoreComm = (LinearLayout) rootView.findViewById(R.id.ll_store_comm);
        btnMorecomm = (LinearLayout) rootView.findViewById(R.id.btn_morecomm);
        tvCommTitle = (TextView) rootView.findViewById(R.id.tv_comm_title);


    }
}
