/*
 * Shows one mall goods item that is held in a static field: its name, order count, an image
 * carousel, its remark rendered as HTML in a WebView, and a comment list, with tabs switching
 * between the WebView and the list. setGoods must be called before the view is created, because
 * onCreateView reads the static item through initData, getData and setActiveInterface.
 * onCreateView first looks up the views, then attaches listeners, fills the header, requests the
 * item details and fills the comment list, and last configures the WebView and loads the remark.
 * Links tapped inside the page are mostly passed to other apps through ACTION_VIEW intents.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.dortafen.util.view.NestedScrollListView;
import com.dortafen.util.view.ObservableWebView;
import com.dortafen.util.view.carousel.CarouselView;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.AdvertInfo;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.bean.NewsCommInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.DesUtil;
import com.synoto.chefu.view.news.NewsCommAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGoodsOldFragment extends Fragment {

    private ImageButton btn;
    private Button btnBack;
    private Button btnComm;
    private Button btnContent;

    private TabLayout tlTbLayout;

    private ViewPager vpContent;

    private TextView tvTitle;
    private TextView tvPhone;
    private TextView tvAddr;

    private ImageButton btnFavorite;
    private View rootView;
    private CarouselView cvList;
    private NestedScrollView nsvScroll;

    private List<AdvertInfo> adverts;
    private ObservableWebView mWebView;
    private NestedScrollListView lvContent;
    private TextView tvOrdercount;
    boolean isFirstLoad = false;


    /**
     * Shared by every instance of this fragment and null until setGoods runs; onCreateView
     * dereferences it, so creating the view with no item set throws a NullPointerException.
     */
    private static CoinItemInfo goodsInfo=null;

    public static final void setGoods(CoinItemInfo _goodsInfo) {
        goodsInfo=_goodsInfo;
    }

    public static final CoinItemInfo getGoods() {
        return goodsInfo;
    }


    public static MallGoodsOldFragment newInstance(String param1, String param2) {
        return new MallGoodsOldFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mall_goods_info_old, container, false);
        // initView has to run first because every later step reads the fields it assigns;
        // setActiveInterface loads the remark only after all the listeners and the data are in
        // place.
        initView(rootView);
        initListener();
        initData();
        getData();

        setActiveInterface();
        return rootView;
    }

    private void initData() {
        // The "" + concatenation turns a null name into the text "null" instead of passing null to
        // setText.
        tvTitle.setText("" + goodsInfo.getName());
        tvOrdercount.setText("订单:"+goodsInfo.getCount());
        // The main image always comes first in the carousel and the ad images follow in their
        // order. Ad entries that are null or empty are dropped, but the main image URL is added
        // without a check.
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(goodsInfo.getImgurl());
        for (String i:goodsInfo.getAdimgs()){
            if(!TextUtils.isEmpty(i)){
                imgs.add(i);
            }
        }
        cvList.setData(imgs);
        // Automatic switching is turned on with an interval argument of 10 * 1000.
        cvList.setAutoSwitch(10 * 1000);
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
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button does not remove this fragment. It posts a MallEvent of type 0 on
                // the default EventBus and leaves the navigation to whatever subscribes to it.
                MallEvent event = new MallEvent();
                event.setType(0);
                EventBus.getDefault().post(event);
            }
        });

        tlTbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the WebView with the remark HTML, and any other position shows the
                // comment list. Exactly one of the two is visible after each selection.
                int index = tab.getPosition();
                if (index == 0) {
                    mWebView.setVisibility(View.VISIBLE);
                    lvContent.setVisibility(View.GONE);
                } else {
                    mWebView.setVisibility(View.GONE);
                    lvContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void getData() {
        // The response JSON carries an encrypted string under "data". It is decrypted with DesUtil
        // and parsed again as JSON, and "remark" is removed before the detail is logged. The
        // result is only logged and never shown, and any parse or decrypt exception is printed and
        // swallowed.
        CFHttp.getApi().getGoodsInfo(goodsInfo.getId(), new NetUtil.HttpCallback() {
            @Override
            public void onHttpResult(int result_code, String result) {
                try {
                    JSONObject jso = new JSONObject(result);
                    String dataStr = DesUtil.decrypt(jso.getString("data"));
                    JSONObject detail = new JSONObject(dataStr);
                    detail.remove("remark");
                    CLog.e("csl_test_goods", "商品详细:" + detail.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The list is filled right away with 11 entries of fixed text, because i runs from 0
        // through 10 inclusive. It does not depend on the request above.
        NewsCommAdapter commAdapter = new NewsCommAdapter(getContext());
        lvContent.setAdapter(commAdapter);
        List<NewsCommInfo> comms = new ArrayList<>();
        for (int i = 0; i <=10; i++) {
            NewsCommInfo info = new NewsCommInfo();
            info.setCContent("asdfasfasdf");
            comms.add(info);
        }

        commAdapter.setDatas(comms);
        commAdapter.notifyDataSetChanged();
    }

    private void initView(View rootView) {
        cvList = rootView.findViewById(R.id.cv_list);
        btnFavorite = rootView.findViewById(R.id.btn_favorite);
        btn = rootView.findViewById(R.id.btn_);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvAddr = rootView.findViewById(R.id.tv_addr);
        tvPhone = rootView.findViewById(R.id.tv_phone);
        nsvScroll = rootView.findViewById(R.id.nsv_scroll);
        btnBack = rootView.findViewById(R.id.btn_back);
        tlTbLayout = rootView.findViewById(R.id.tl_tbLayout);
        mWebView = rootView.findViewById(R.id.wv_content);
        lvContent = rootView.findViewById(R.id.lv_content);
        tvOrdercount=rootView.findViewById(R.id.tv_ordercount);
    }

    private void setActiveInterface() {
        // JavaScript and DOM storage are on, and the cache is off, so every load fetches fresh
        // content. Text zoom 200 renders text at twice its normal size.
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(true);
        settings.setTextZoom(200);

        // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //给webview请求焦点
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();

        // A null base URL means relative links in the remark have no origin to resolve against,
        // and a null history URL leaves nothing to go back to.
        mWebView.loadDataWithBaseURL(null, goodsInfo.getRemark(), "text/html", "UTF-8", null);
    }

    /**
     * Drives the progress bar that ObservableWebView exposes. It hides the bar when progress
     * reaches 100, and below that it makes the bar visible again if needed and sets it to the
     * current percentage.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (newProgress == 100) {
                mWebView.getProgressBar().setVisibility(View.GONE);
            } else {
                if (mWebView.getProgressBar().getVisibility() == View.GONE)
                    mWebView.getProgressBar().setVisibility(View.VISIBLE);
                mWebView.getProgressBar().setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }


    public class MyWebViewClient extends WebViewClient {

        /**
         * Returning true tells the WebView the app handled the URL, so the WebView does not load
         * it. Alipay links that contain startApp and intent: links return false, so the WebView
         * loads them itself. weixin: links return true even if no app can open them, because the
         * exception is caught. Any other URL, http and https included, returns true only when
         * startActivity succeeds; if it throws, false lets the WebView load the URL in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isHandle = false;
            if ((url.startsWith("alipays") && url.contains("startApp")) || url.startsWith("intent:")) {
                // Alipay and intent: links are left to the WebView
            } else if (url.startsWith("weixin:")) {
                try {
                    //防止用户未安装微信客户端
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isHandle = true;
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    isHandle = true;
                } catch (Exception e) {

                }
            }
            return isHandle;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A progress dialog is shown for each page start and hidden in onPageFinished, so the
            // two calls pair up per navigation.
            NotifyUtil.showProgress(MallGoodsOldFragment.this.getActivity());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NotifyUtil.hideProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Do not load content whose certificate failed validation
            handler.cancel();
        }
    }
}
