/*
 * Renders the detail of one mall item: an image carousel, name, price, shipping fee, voucher tags,
 * the default delivery address, store reviews, and an HTML description in a WebView. Tab 0 shows
 * the description and any other tab shows the reviews. initGoodsInfo fills the views and starts
 * three requests (reviews, vouchers, addresses), so the views must already be bound by
 * onCreateView. The stored goodsInfo lets onCreateView repeat the fill when the view is built
 * after the item was set. setGoodsID has to be called before initGoodsInfo, because the voucher
 * query reads goodsID.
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
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.view.ObservableWebView;
import com.dortafen.util.view.carousel.CarouselView;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MallGoodsInfo;
import com.synoto.chefu.bean.StoreCommInfo;
import com.synoto.chefu.bean.UserAddrInfo;
import com.synoto.chefu.bean.VoucherInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetPayVoucherListener;
import com.synoto.chefu.http.callback.GetUserAddrListener;
import com.synoto.chefu.http.callback.StoreCommListener;
import com.synoto.chefu.view.mine.VoucherActivity;
import com.synoto.chefu.view.store.StoreCommActivity;
import com.synoto.chefu.view.store.StoreCommAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class GoodsInfoFragment extends Fragment {
    private View rootView;

    private LinearLayout btnVoucher;

    private TextView tvGoodsname;
    private TextView tvAmount;
    private TextView tvBuycount;
    private CarouselView cvList;
    // 活动标签
    private LinearLayout llTags;

    // 物流信息
    private LinearLayout btnAddr;
    private TextView tvAddr;
    /**
     * Null until a default address is found or the user picks one. It preselects the entry in the
     * address dialog, which receives -1 while this is null.
     */
    private UserAddrInfo addrInfo=null;

    // 运费
    private TextView tvSendPrice;
    // 滚动视图
    private NestedScrollView nsvScroll;
    // tab 切换
    private TabLayout tlTbLayout;

    // ** 产品详情信息
    private ObservableWebView mWebView;
    // 产品评论
    private TextView tvCommTitle;
    private LinearLayout llStoreComm;



    /**
     * The item last passed to initGoodsInfo. onCreateView reuses it to refill a newly built view.
     */
    private MallGoodsInfo goodsInfo;

    /**
     * -1 until setGoodsID is called. Passed to the voucher query.
     */
    private long goodsID=-1;

    public void setGoodsID(long goodsID) {
        this.goodsID = goodsID;
    }

    public GoodsInfoFragment() {
        // Required empty public constructor
    }

    public static GoodsInfoFragment newInstance(String param1, String param2) {
        return new GoodsInfoFragment();
    }

    /**
     * Needs every view bound by initView; call it only after onCreateView has run.
     */
    public void initGoodsInfo(final MallGoodsInfo goodsInfo){
        this.goodsInfo=goodsInfo;
        // The main image comes first, followed by the advertising images. A main image plus 2 ads
        // gives 3 slides.
        ArrayList<String> imgs=new ArrayList<>();
        imgs.add(goodsInfo.getImgurl());
        imgs.addAll(goodsInfo.getAdimgs());
        cvList.setData(imgs);
        cvList.setAutoSwitch(2000);
        tvGoodsname.setText(""+goodsInfo.getName());
        tvAmount.setText("¥ "+goodsInfo.getAmount());
        // The monthly-sales figure is always shown as 0.
        tvBuycount.setText("月销: "+"0");

        // A fee of 0 or less shows the free-shipping text. Any other fee shows its number, so 8
        // shows "8".
        tvSendPrice.setText(goodsInfo.getCourierfees()<=0?"免运费":goodsInfo.getCourierfees()+"");
        // Each returned review is inflated through StoreCommAdapter and appended to llStoreComm.
        // Tapping a review opens the store's full review list, with a shared-element transition
        // from the review title named "anim_store_comm".
        CFHttp.getApi().getStoreComm(goodsInfo.getStoresid(), 1, 3, new StoreCommListener(getActivity()) {
            @Override
            public void onGetSuccess(List<StoreCommInfo> data) {
                CLog.d("获取评论列表:"+data);
                StoreCommAdapter adapter=new StoreCommAdapter(GoodsInfoFragment.this.getActivity());
                for (StoreCommInfo info:data){
                    StoreCommAdapter.Holder holder=adapter.createView();
                    holder.setData(info);
                    llStoreComm.addView(holder.rootView);
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 显示评论列表界面
                            ActivityOptionsCompat options=ActivityOptionsCompat.makeSceneTransitionAnimation(GoodsInfoFragment.this.getActivity(), tvCommTitle, "anim_store_comm");
                            Intent intent=new Intent(GoodsInfoFragment.this.getActivity(), StoreCommActivity.class);
                            intent.putExtra("store_id",goodsInfo.getStoresid());
                            startActivity(intent, options.toBundle());
                        }
                    });
                }
            }

            @Override
            public void onGetFail() {

            }
        });


        // 获取优惠券列表
        CFHttp.getApi().getVoucherList(0, 1, 1, 0, goodsID, -1, 1, 5, new GetPayVoucherListener(getActivity()) {
            @Override
            public void onGetSuccess(List<VoucherInfo> datas) {
                // A null or empty reply leaves the existing tags as they are. Otherwise the tags
                // are cleared and one red label is added per voucher batch name.
                if (datas==null || datas.size()==0)
                    return;
                llTags.removeAllViews();
                // Colors are resolved once, outside the loop, and shared by every tag.
                int textColor=getContext().getResources().getColor(R.color.color_white);
                int bgColor=getContext().getResources().getColor(R.color.color_red);
                for (VoucherInfo info:datas){
                    TextView tag=new TextView(getContext());
                    tag.setTextSize(10);
                    tag.setText(info.getBatchname());
                    tag.setTextColor(textColor);
                    tag.setBackgroundColor(bgColor);
                    tag.setPadding(8,4,8,4);
                    llTags.addView(tag);
                }
            }
        });

        // 获取地址
        CFHttp.getApi().getUserAddrs(new GetUserAddrListener(getContext()) {
            @Override
            public void onGetSuccess(List<UserAddrInfo> datas) {
                if (datas==null || datas.size()==0){
                    tvAddr.setText("未设置收货地址");
                    return;
                }
                for (UserAddrInfo info:datas){
                    if (info.getIsdefault()==1)
                    {
                        addrInfo=info;
                        tvAddr.setText(info.getAddress());
                    }
                }
            }
        });
        // Scales every image in the description to the page width, with proportional height.
        String p="<style type=\"text/css\"> img {width:100%;height:auto;}</style>";
        String html="<html><header>"+p+"</header><body>"+goodsInfo.getRemark()+"</body></html>";
        CLog.d("goodshtml",""+html);
        // The remark is wrapped as the HTML body. With a null base URL, relative links in it have
        // nothing to resolve against.
        mWebView.loadDataWithBaseURL(null,html+"", "text/html", "UTF-8", null);
        // Resets the visible section to the description, which matches tab 0.
        mWebView.setVisibility(View.VISIBLE);
        llStoreComm.setVisibility(View.GONE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mallgoods_info, container, false);
        // setActiveInterface and initListener both use views bound by initView, so initView has to
        // run first.
        initView(rootView);
        setActiveInterface();
        initListener();
        if (goodsInfo!=null)
            initGoodsInfo(goodsInfo);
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


    private void initListener(){
        // Position 0 shows the WebView and hides the reviews; any other position does the reverse.
        tlTbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition()==0){
                    mWebView.setVisibility(View.VISIBLE);
                    llStoreComm.setVisibility(View.GONE);
                }else {
                    mWebView.setVisibility(View.GONE);
                    llStoreComm.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        btnVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GoodsInfoFragment.this.getActivity(), VoucherActivity.class);
                startActivity(intent);
            }
        });
        btnAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback stores the chosen address and shows its text, so a later dialog
                // opens with that address preselected.
                ChoseAddrDialog dialog = ChoseAddrDialog.newInstance(addrInfo == null ? -1 : addrInfo.getId(), new ChoseAddrDialog.onChoseListener() {

                    @Override
                    public void onChose(UserAddrInfo addr) {
                        CLog.d("选择地址:" + addr);
                        addrInfo=addr;
                        tvAddr.setText(""+addr.getAddress());
                    }
                },false);
                // Uses the host activity's fragment manager, so it requires the fragment to be
                // attached.
                dialog.show(GoodsInfoFragment.this.getActivity().getSupportFragmentManager(), "dialog");
            }
        });
    }
    private void initView(View rootView){
        cvList=(CarouselView)rootView.findViewById(R.id.cv_list);
        tvAmount=(TextView)rootView.findViewById(R.id.tv_amount);
        tvBuycount=(TextView)rootView.findViewById(R.id.tv_buycount);
        tvGoodsname=(TextView)rootView.findViewById(R.id.tv_goodsname);
        btnVoucher=(LinearLayout)rootView.findViewById(R.id.btn_voucher);
        btnAddr=(LinearLayout)rootView.findViewById(R.id.btn_addr);
        tvAddr=(TextView)rootView.findViewById(R.id.tv_addr);
        tvSendPrice=(TextView)rootView.findViewById(R.id.tv_sendPrice);
        nsvScroll=(NestedScrollView)rootView.findViewById(R.id.nsv_scroll);
        tvCommTitle=(TextView)rootView.findViewById(R.id.tv_comm_title);
        llStoreComm=(LinearLayout)rootView.findViewById(R.id.ll_store_comm);
        llTags=(LinearLayout)rootView.findViewById(R.id.ll_tags);
        tlTbLayout=(TabLayout)rootView.findViewById(R.id.tl_tbLayout);
        mWebView = (ObservableWebView) rootView.findViewById(R.id.wv_content);
    }
    /**
     * Configures the description WebView. JavaScript and DOM storage are on, caching is off, and
     * overview mode with a wide viewport fits the content to the screen width. Mixed-content mode
     * is set only on Lollipop and later, where the setting exists.
     */
    private void setActiveInterface() {
        mWebView.setOverScrollMode(ObservableWebView.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollbarOverlay(true);
        //设置监听
        mWebView.setWebViewClient(new MyWebViewClient());
        //设置进度显示
        mWebView.setWebChromeClient(new MyWebChromeClient());

        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        settings.setDomStorageEnabled(true);

        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
    }
    /**
     * Writes the screen width in pixels into the WebView's current layout params object.
     */
    private void getScreenSize(){
        DisplayMetrics dm=getResources().getDisplayMetrics();
        int height=dm.heightPixels;
        int width=dm.widthPixels;
        ViewGroup.LayoutParams params=mWebView.getLayoutParams();
        params.width=width;
    }

    /**
     * The WebView's progress bar is hidden at 100. Below 100 it is made visible and set to the
     * value, so 40 shows the bar at 40.
     */
    public class MyWebChromeClient extends WebChromeClient{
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
    /**
     * Returns true only for weixin: URLs, which it opens itself with a VIEW intent; an exception
     * there, such as no app to handle the URL, is caught and printed. Every other URL, including
     * alipays startApp and intent: links, returns false so the WebView loads it.
     */
    public class  MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret=false;
            if(url.startsWith("alipays") && url.contains("startApp")){
                ret=false;
            }
            else if(url.startsWith("intent:"))
            {
                ret=false;
            }
            else if (url.startsWith("weixin:")){
                try
                {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                ret=true;
            }
            return ret; //false 让浏览器解析url
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Any SSL error cancels the load, so pages with an invalid certificate are never shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时拒绝加载
            handler.cancel();
        }

    }
}
