/*
 * Builds the repair home screen: an advert carousel, a search box, a city picker and a message
 * button. Everything is wired in onCreateView, which inflates the layout, looks up the views
 * through initView, starts the advert request and attaches the click handlers. The advert callback
 * stores the fetched list in homes and feeds its images to the carousel, and the carousel click
 * handler later reads links from homes by the same position, so the two lists share one order. The
 * city label starts from LocationUtil's current location and is replaced when the user picks a
 * city.
 */
package com.synoto.chefu.view.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.view.carousel.CarouselView;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.AdvertInfo;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.bean.StoreListInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetStoreListener;
import com.synoto.chefu.http.callback.HomeAdvertListener;
import com.synoto.chefu.view.mine.MsgActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修首页Fragment
 */
public class HomeFragment extends Fragment
{

    private View rootView;

    private TextView editText;

    private CarouselView cvList;
    private View btnSearch;
    private TextView btnLocation;
    private ImageButton btnMsg;

    /**
     * Adverts from the last successful load, indexed the same way as the carousel images; empty
     * until the request succeeds.
     */
    List<AdvertInfo> homes = new ArrayList<AdvertInfo>();



    /**
     * Creates a new instance of this fragment; the parameters are not used.
     */
    public static HomeFragment newInstance(String param1, String param2)
    {
        return new HomeFragment();
    }

    public HomeFragment()
    {
        // Required empty public constructor
    }




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    /**
     * City chosen through the location picker; null until the user picks one.
     */
    private String selectCity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // initView must run after rootView is inflated and before any listener below is set, since
        // it assigns every view field they use.
        initView();

        CFHttp.getApi().getHomeAdverts(new HomeAdvertListener(getActivity())
        {
            @Override
            public void onGetSuccess(List<AdvertInfo> datas, List<AdvertInfo> wash, List<AdvertInfo> fitting)
            {
                CLog.d("获取广告成功:" + datas);
                // Images are collected in the adverts' order, one per advert, so carousel position
                // n shows datas.get(n); with no adverts the carousel gets an empty list.
                ArrayList<String> imgs = new ArrayList<String>();
                if (datas != null && datas.size() > 0)
                {
                    for (AdvertInfo advert : datas)
                    {
                        imgs.add(advert.getUploadImg());
                    }
                }
                cvList.setData(imgs);
                cvList.setAutoSwitch(10000);
                homes = datas;
            }

            @Override
            public void onGetFail()
            {
                // Failure is reported through runOnUiThread so the toast is shown on the main
                // thread whatever thread the listener calls from.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        NotifyUtil.toast(getActivity(), "广告获取失败");

                    }
                });


            }
        });

        CFHttp.getApi().getStores(0, 0, "", 0.0, 0.0, "", "", 0, 1, 1, 3, new GetStoreListener(getActivity())
        {
            @Override
            public void onGetSuccess(List<StoreListInfo> datas)
            {

            }
        });

        cvList.setOnItemClickListener(new CarouselView.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Tapping slide 1 opens the link of homes.get(1) in whatever app handles
                // ACTION_VIEW for that URI.
                Uri uri = Uri.parse(homes.get(position).getLinkUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The search screen's result is only copied into the text field; a cancel clears
                // it.
                SearchFragment.showSearch(getActivity(), "home", null, new SearchFragment.SearchListener()
                {
                    @Override
                    public void onSearch(String str)
                    {
                        editText.setText(str);
                    }

                    @Override
                    public void onCancel()
                    {
                        editText.setText("");
                    }
                });
            }
        });

        //点击定位
        btnLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LocationUtil.getLocationUtil().selectCity(getActivity(), new LocationUtil.OnChoseCityListener()
                {
                    @Override
                    public void onPick(String city, float latitude, float longitude)
                    {
                        // The picked city updates the label and is kept in selectCity; the
                        // coordinates are not used here.
                        btnLocation.setText(city);
                        selectCity = city;
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
            }
        });


        BaseLocation location = LocationUtil.getLocationUtil().getLocation();
        //设置定位城市
        if (!"".equals(location.getCity()))
        {
            btnLocation.setText(location.getCity());
        }else{
            btnLocation.setText("未定位");
        }


        btnMsg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the message list screen.
                Intent intent = new Intent(getContext(), MsgActivity.class);
                startActivity(intent);
            }
        });


        return rootView;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }


    /**
     * Looks up the five views from rootView, so it only works after onCreateView has inflated the
     * layout.
     */
    private void initView()
    {

        editText = (TextView) rootView.findViewById(R.id.editText);
        cvList = (CarouselView) rootView.findViewById(R.id.cv_list);
        btnSearch = rootView.findViewById(R.id.btn_search);
        btnLocation = (TextView) rootView.findViewById(R.id.btn_location);
        btnMsg = (ImageButton) rootView.findViewById(R.id.btn_msg);

    }
}
