/*
 * Shows one news article in a WebView inside a NestedScrollView, with title, author and hit count
 * taken from the NewsItemInfo parcelable that the host activity's intent carries under "news".
 * onCreateView inflates the layout, finds the views with initView, attaches scroll listeners, then
 * runs initData. initData first configures the WebView through setActiveInterface, then builds the
 * article URL from the item ID and the logged-in user's token and loads it. MyWebViewClient routes
 * payment-app link schemes and shows a progress indicator per page, while MyWebChromeClient drives
 * the WebView's own progress bar. The comment button posts a NewsNotify event on the default
 * EventBus.
 */
package com.synoto.chefu.view.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.StatusBarUtils;
import com.dortafen.util.view.ObservableWebView;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.http.callback.LoginListener;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class NewsFragment extends Fragment {

    /**
     * Inflated layout root; initView must run after it is set, because every view lookup goes
     * through it.
     */
    private View rootView;
    private ObservableWebView mWebView;
    /**
     * Loaded by setActiveInterface when non-empty, before initData loads the article URL into the
     * same WebView.
     */
    private String pay_url = "www.baidu.com";
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    /**
     * scrollView and nsvScroll are both looked up from R.id.nsv_scroll, as mWebView and wvContent
     * are from R.id.wv_content; the listeners and loading go through scrollView and mWebView.
     */
    NestedScrollView scrollView;
    private NestedScrollView nsvScroll;
    private ObservableWebView wvContent;
    private LinearLayout btnShowcomm;
    private ImageButton btnImgCreator;
    private TextView tvCreator;
    private TextView tvReadcount;
    boolean isFirstLoad = false;


    /**
     * param1 and param2 are not read; each call returns a new fragment with no arguments, and the
     * article comes from the activity intent instead.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        initView();
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt, int dl, int dt) {
                CLog.d("webview滚动");
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Bottom is logged only when the WebView height equals the visible height plus the
                // scroll offset exactly; a 1800 px WebView in a 1200 px scroll view matches once
                // scrollY reaches 600.
                float ContentHeight = mWebView.getHeight();
                float currentHeight = scrollView.getHeight() + scrollView.getScrollY();
                System.out.println("ContentHeight=" + ContentHeight + "; currentHeight = " + currentHeight);
                if ((ContentHeight - currentHeight) == 0) {
                    System.out.println("WebView滑动到了底端");
                }
            }
        });
        initData();
        return rootView;
    }

    private void initData() {
        setActiveInterface();
        // Without a "news" extra the host activity is finished and nothing is loaded, though
        // onCreateView still returns the inflated view.
        NewsItemInfo info = getActivity().getIntent().getParcelableExtra("news");
        if (info == null) {
            getActivity().finish();
            return;
        }
        // The token comes from the stored login info, so a user must be logged in before this
        // fragment is shown.
        String url = "https://api.example/Discover/Index?ID=" + info.getID() + "&token=" + LoginListener.getUserinfo().getToken();
        // the token is kept out of the log
        CLog.d("加载url:" + url.substring(0, url.indexOf("&token=")));
        mWebView.loadUrl(url);
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.color_white);
        tvTitle.setText(info.getTitle());
        tvCreator.setText(info.getAuthor());
        // Concatenating with an empty string turns the hit count into text for setText.
        tvReadcount.setText(info.getHits() + "");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt, int dl, int dt) {
                // Rendered page height is content height times scale: 1000 content units at scale
                // 2.0 give 2000 px, so a 1500 px view scrolled to 500 logs the bottom.
                float webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();// webview的高度
                float webViewCurrentHeight = (mWebView.getHeight() + mWebView.getScrollY());// 当前webview的高度
                CLog.d("webViewContentHeight=" + webViewContentHeight);
                CLog.d("webViewCurrentHeight=" + webViewCurrentHeight);
                if ((webViewContentHeight - webViewCurrentHeight) == 0) {
                    CLog.d("WebView滑动到了底端");
                }
            }
        });
        btnShowcomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every EventBus subscriber for NewsNotify receives this event carrying the value
                // 1.
                NewsNotify event = new NewsNotify(1);
                EventBus.getDefault().post(event);
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setActiveInterface() {
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // JavaScript and DOM storage are on for the page scripts, and LOAD_NO_CACHE fetches every
        // load from the network rather than the cache.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
        if (!TextUtils.isEmpty(pay_url)) {
            mWebView.loadUrl(pay_url);
        }
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself; alipays links containing
            // startApp and intent: links are left to it.
            if ((url.startsWith("alipays") && url.contains("startApp")) || url.startsWith("intent:")) {//支付宝内跳转
                return false;
            } else if (url.startsWith("weixin:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                // Other URLs are only parsed here, and the method falls through to false so the
                // WebView loads them.
                try {
                    URL myUrl = new URL(url);
                } catch (Exception e) {
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the activity-level progress at each page start; onPageFinished hides it, so
            // the two calls pair up per load.
            NotifyUtil.showProgress(getActivity());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NotifyUtil.hideProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // pages with an invalid certificate are not loaded
            handler.cancel();
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again if hidden and sets its
            // level, so each new load reuses the same bar.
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

    private void initView() {
        mWebView = (ObservableWebView) rootView.findViewById(R.id.wv_content);
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        scrollView = rootView.findViewById(R.id.nsv_scroll);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        nsvScroll = (NestedScrollView) rootView.findViewById(R.id.nsv_scroll);
        wvContent = (ObservableWebView) rootView.findViewById(R.id.wv_content);
        btnShowcomm = (LinearLayout) rootView.findViewById(R.id.btn_showcomm);
        btnImgCreator = (ImageButton) rootView.findViewById(R.id.btn_img_creater);
        tvCreator = (TextView) rootView.findViewById(R.id.tv_creator);
        tvReadcount = (TextView) rootView.findViewById(R.id.tv_readcount);
    }


}
