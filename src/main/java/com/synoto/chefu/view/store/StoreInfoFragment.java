/*
 * Shows a store's detail page: a header with carousel, rating, opening hours, phone, address and
 * distance, above either a child StoreMenuFragment or a web view that loads a project link. Store
 * data arrives through initStoreInfo, which may run before or after the view exists; the data is
 * kept in storeAllInfo and applied once onCreateView has looked up the views. The child menu posts
 * the project a user taps on the default EventBus. onMainMenu, registered from onCreate until
 * onDestroy, routes that project to an activity or to the web view. showHome switches back from
 * the web view to the menu.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.dortafen.util.view.NestedScrollListView;
import com.dortafen.util.view.ObservableWebView;
import com.dortafen.util.view.carousel.CarouselView;
import com.synoto.chefu.LocationUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.AdvertInfo;
import com.synoto.chefu.bean.BaseLocation;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.view.FixCarActivity;
import com.synoto.chefu.view.SuangUtil;
import com.synoto.chefu.view.mine.WebMsgActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商家详情页面
 */
public class StoreInfoFragment extends Fragment {
    private View rootView;
    /**
     * Set to true when onMainMenu opens a link in the web view; nothing in this class sets it back
     * to false.
     */
    public boolean notHome = false;//是否已离开首页
    private StoreAllInfo storeAllInfo = null;//商店信息
    boolean isFirstLoad = false;

    /**
     * The web view that shows project links; MyWebViewClient decides which URLs it loads and
     * MyWebChromeClient drives its progress bar.
     */
    private ObservableWebView mWebView;
    private ObservableWebView wvContent;
    private NestedScrollListView lvContent;
    private CarouselView cvList;//顶部广告栏
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private Button btnComm;
    private Button btnContent;

    private TextView tvTitle;
    private TextView tvOpentime;
    private RatingBar rbStore;
    private TextView tvPoint;
    private TextView btnFavorite;
    private NestedScrollView nsvScroll;
    /**
     * Child menu placed in flInfoContainer; created in initView and handed the store data at the
     * end of initStoreInfo.
     */
    private StoreMenuFragment fgMenu;
    private TextView btnWaiter;//我要服务
    private TextView tvPhone;//商家电话
    private TextView tvAddr;//商家地址
    private TextView tvLocation;//商家距离
    private TextView btnCertificate;//商家证照
    private FrameLayout flInfoContainer;
    private List<AdvertInfo> adverts;
    private ImageView ivTestIV;

    /**
     * Both parameters are ignored; the fragment starts with no store data until initStoreInfo is
     * called.
     */
    public static StoreInfoFragment newInstance(String param1, String param2) {
        return new StoreInfoFragment();
    }

    /**
     * Stores the data first and returns early while the view is not built (tvTitle is null before
     * initView), so onCreateView can replay the call later. A non-zero store type hides the menu
     * container and loads the first project link in the web view, while type 0 keeps the menu. The
     * advert image list must not be null, since it is added to the carousel list.
     */
    public void initStoreInfo(StoreAllInfo storeInfo){
        storeAllInfo = storeInfo;
        if(storeAllInfo==null || tvTitle==null)return;
        //非普通商家时直接显示网页
        if(storeAllInfo.getStorestype()!=0){
            mWebView.setVisibility(View.VISIBLE);
            flInfoContainer.setVisibility(View.GONE);
            ivTestIV.setVisibility(View.GONE);

        }
        tvTitle.setText(storeInfo.getName());
        tvPoint.setText(storeInfo.getGrade() +"  总订单: "+storeInfo.getOrdercount());


        // Distance is shown only when the stored location has a city name; any other location gets
        // the fixed text instead.
        BaseLocation location=LocationUtil.getLocationUtil().getLocation();
        if(!"".equals(location.getCity())){
            LatLng now = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng storeL = new LatLng(storeAllInfo.getLat(),storeAllInfo.getLng());
            // Straight-line distance between the user and the store, truncated to a whole number.
            long distance = (long) AMapUtils.calculateLineDistance(now,storeL);
            // Integer division drops the fraction: 2500 is shown as "2 km", while exactly 1000
            // still reads "1000 m".
            if(distance>1000)
                tvLocation.setText(distance/1000+" km");
            else
                tvLocation.setText(distance+" m");

        }else {
            tvLocation.setText("未知");
        }

        // Store types other than 0 open the first project's link; a missing or empty project list
        // only shows a toast.
        if(storeInfo.getStorestype()!=0){
            List<StoreAllInfo.ProjectsBean>  types =storeAllInfo.getProjects();
            if(types!=null && types.size()>0){
                CLog.d("csl_debug","加载url2:"+storeAllInfo.getProjects().get(0).getLinkurl());
                // Concatenating with an empty string turns a null link into the text "null" before
                // it is loaded.
                mWebView.loadUrl(storeAllInfo.getProjects().get(0).getLinkurl()+"");
            }else {
                NotifyUtil.toast(getActivity(),"暂时没有功能");
            }
        }



        //更换收藏按钮的icon图标
        Drawable favoriteDraw =  getResources().getDrawable(storeAllInfo.getIscollect()==1?
                R.mipmap.icon_love_on:R.mipmap.icon_store_favorite_off);
        // The icon goes in the top slot above the text and replaces any earlier top icon; the
        // click listener redraws it the same way.
        btnFavorite.setCompoundDrawablesWithIntrinsicBounds(null, favoriteDraw, null, null);

        //设置轮播图列表
        ArrayList<String> imgs = new ArrayList<>();
        // The logo is always the first carousel image, followed by the advert images in their
        // given order.
        imgs.add(storeInfo.getLogo());
        imgs.addAll(storeAllInfo.getAdimgs());
        cvList.setData(imgs);
        cvList.setAutoSwitch(2000);


        tvOpentime.setText("营业时间: "+storeAllInfo.getBusinesshours());//营业时间

        rbStore.setRating((float) storeAllInfo.getGrade());//评星

        tvPhone.setText("商家电话 "+storeAllInfo.getTel());
        tvAddr.setText(""+storeAllInfo.getAddress());

        // Hands the same object to the menu, which builds its rows now or keeps the data until its
        // own view exists.
        fgMenu.setStoreInfo(storeAllInfo);
    }

    public StoreInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; without it the ProjectsBean events posted by the
        // menu rows would never reach onMainMenu.
        EventBus.getDefault().register(this);
    }
    /**
     * Runs on the main thread because it starts activities and changes view visibility. The
     * project id is cast to int: id 1 opens FixCarActivity with the store id, ids 2 to 5 open
     * StoreServiceActivity with the project and the whole store, and any other id, e.g. 7,
     * switches to the web view and loads that project's link. Id 1 needs storeAllInfo to be set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainMenu(StoreAllInfo.ProjectsBean e)//大型菜单项目
    {
        switch ((int) e.getId()) {
            case 1://修车
            {
                Intent intent = new Intent(getActivity(), FixCarActivity.class);
                intent.putExtra("storeid", storeAllInfo.getId());
                CLog.d("传递的商店id:" + storeAllInfo.getId());
                startActivity(intent);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            {
                Intent intent = new Intent(getActivity(), StoreServiceActivity.class);
                intent.putExtra("store_type", e);
                intent.putExtra("store_info", storeAllInfo);
                startActivity(intent);
                break;
            }
            default:
                notHome = true;
                // Hides the menu container so the web page takes its place; showHome reverses
                // these three visibility changes.
                mWebView.setVisibility(View.VISIBLE);
                flInfoContainer.setVisibility(View.GONE);
                ivTestIV.setVisibility(View.GONE);
                if (e.getLinkurl() != null) {
                    CLog.d("csl_debug", "加载url:" + e.getLinkurl());
                    mWebView.loadUrl(e.getLinkurl()+"");
                } else {
                    NotifyUtil.toast(getActivity(), "还未配置功能");
                }
                break;

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store_info, container, false);
        // initView must run first, because initListener and setActiveInterface use the views it
        // looks up.
        initView(rootView);
        initListener();
        setActiveInterface();
        // Replays data that initStoreInfo received before the view existed.
        if(storeAllInfo!=null)
            initStoreInfo(storeAllInfo);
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
        btnWaiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null store makes the tap do nothing, as in every other listener here.
                if(storeAllInfo==null)return;
                // Calls the service number, not the store phone that tvPhone uses.
                SuangUtil.call(getActivity(), storeAllInfo.getServicetel());
            }
        });
        //收藏
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(storeAllInfo==null)return;
                // The collect flag is flipped locally before the request and the icon is redrawn
                // from the new value; the server reply is only logged, so the icon never waits for
                // it.
                if(storeAllInfo.getIscollect()==1)
                {
                    storeAllInfo.setIscollect(0);
                    CFHttp.getApi().delCollect(storeAllInfo.getId(), new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int resultCode, String result) {
                            CLog.d("取消收藏结果:"+result);
                        }
                    });
                }
                else {
                    storeAllInfo.setIscollect(1);
                    CFHttp.getApi().collectContent(storeAllInfo.getId(), storeAllInfo.getName(),storeAllInfo.getLogo(),1, new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int resultCode, String result) {
                            CLog.d("收藏结果:"+result);
                        }
                    });
                }
                Drawable favoriteDraw =  getResources().getDrawable(storeAllInfo.getIscollect()==1?
                        R.mipmap.icon_love_on:R.mipmap.icon_store_favorite_off);
                btnFavorite.setCompoundDrawablesWithIntrinsicBounds(null, favoriteDraw, null, null);

            }
        });
    }

    private void initView(View rootView) {
        mWebView = (ObservableWebView)rootView. findViewById(R.id.wv_content);
        lvContent = (NestedScrollListView) rootView.findViewById(R.id.lv_content);
        cvList = (CarouselView) rootView.findViewById(R.id.cv_list);
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvOpentime = (TextView) rootView.findViewById(R.id.tv_opentime);
        rbStore = (RatingBar) rootView.findViewById(R.id.rb_store);
        tvPoint = (TextView) rootView.findViewById(R.id.tv_point);
        btnFavorite = (TextView) rootView.findViewById(R.id.btn_favorite);
        nsvScroll = (NestedScrollView) rootView.findViewById(R.id.nsv_scroll);
        wvContent = (ObservableWebView) rootView.findViewById(R.id.wv_content);
        // A new menu fragment is created on each view creation; switchPage places it in
        // fl_infoContainer from the layout inflated just before.
        fgMenu = new StoreMenuFragment();
        switchPage(fgMenu);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
        btnWaiter = (TextView) rootView.findViewById(R.id.btn_waiter);
        tvAddr = (TextView)rootView. findViewById(R.id.tv_addr);
        tvLocation = (TextView)rootView. findViewById(R.id.tv_location);
        flInfoContainer = (FrameLayout) rootView.findViewById(R.id.fl_infoContainer);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is left to the activity, so the activity decides whether this fragment
                // closes.
                getActivity().onBackPressed();
            }
        });
        ivTestIV = (ImageView) rootView.findViewById(R.id.iv_testIV);
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storeAllInfo==null)return;
                LocationUtil.getLocationUtil();
                LocationUtil.showMap(getActivity(),storeAllInfo.getLat(),storeAllInfo.getLng());
            }
        });
        btnCertificate = (TextView) rootView.findViewById(R.id.btn_certificate);
        btnCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storeAllInfo==null)return;
                WebMsgActivity.startWeb(getActivity(),"商家证照",storeAllInfo.getLicense(),"");
            }
        });
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storeAllInfo==null)return;
                SuangUtil.call(getContext(),""+storeAllInfo.getTel());

            }
        });
    }
    /**
     * Returns from a project web page to the store menu, putting fgMenu back into the container.
     */
    public void showHome()
    {
        flInfoContainer.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        ivTestIV.setVisibility(View.GONE);
        switchPage(fgMenu);


    }
    /**
     * Replaces whatever the child container holds. commit only schedules the transaction, so the
     * new fragment is attached later on the main thread, not before this method returns.
     */
    private void switchPage(Fragment page)
    {
        FragmentManager fragmentManager = getChildFragmentManager(); // 获得Fragment管理器，以便进行事务操作
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); // 开启一个事务
        // 向容器中添加或替换Fragment
        fragmentTransaction.replace(R.id.fl_infoContainer, page);
        fragmentTransaction.commit(); // 提交事务
    }

    /**
     * Must run after initView, because mWebView is null before it. The settings turn on JavaScript
     * and DOM storage, disable caching, and make pages fit the screen width; on Lollipop and
     * later, pages may mix secure and plain content in compatibility mode.
     */
    private void setActiveInterface() {
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        // 启用JS
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDomStorageEnabled(true);

        // Overview mode together with the wide viewport zooms a page out so its full width fits
        // the view.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
    }


//初始化WebViewClient
    public class MyWebViewClient extends WebViewClient {
        /**
         * Returns true for URLs handed to other apps, so the web view does not try to load them
         * itself, and false for every other URL, which the web view then loads normally. Alipay
         * links containing startApp and intent: URIs are parsed into intents, while weixin: links
         * are opened with ACTION_VIEW. A parse or start failure only prints the stack trace.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("alipays") && url.contains("startApp") ||
                    url.startsWith("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // The BROWSABLE category plus a cleared component and selector let the intent
                    // resolve only to activities that accept browsable links, not to a component
                    // named inside the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true even when starting the app failed, so the page stays where it was.
                return true;
            }
            // 微信链接交给外部应用打开
            else if(url.startsWith("weixin:")){
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return true;
            }

            else {
                return false;
            }
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon){
        }
        public void onPageFinished(WebView view, String url){
        }
        /**
         * Cancelling stops the load on any certificate error, with no prompt and no fallback.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();        //证书无效时停止加载
        }
    }

    /**
     * 显示网页加载进度
     */
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * At 100 the bar is hidden; any other value shows it and sets that value, e.g. 40 shows
         * the bar at 40 and a later 100 hides it again. The visibility check skips redundant calls
         * while the bar is already shown.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                mWebView.getProgressBar().setVisibility(View.GONE);
            } else {
                if (mWebView.getProgressBar().getVisibility() == View.GONE) {
                    mWebView.getProgressBar().setVisibility(View.VISIBLE);
                }
                mWebView.getProgressBar().setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
