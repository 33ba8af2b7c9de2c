/*
 * Builds the home content screen, which shows a store list, two news tips, a row of three advert
 * images and a carousel. onCreateView inflates the layout, initView finds the views and attaches
 * click handlers, and initData sends three requests whose callbacks fill those views. The advert
 * callback replaces the chefus and malls lists. The store-image and carousel click handlers later
 * read from those lists by index, so clicks only resolve once adverts have loaded. The two "more"
 * buttons post a HomeMenuEvent on the default EventBus, and the new-user image requests a gift
 * voucher and reports the outcome in a toast.
 */
package com.synoto.chefu.view.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.net.NetUtil;
import com.dortafen.util.view.carousel.CarouselView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.AdvertInfo;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.bean.StoreListInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetStoreListener;
import com.synoto.chefu.http.callback.HomeAdvertListener;
import com.synoto.chefu.http.callback.HomeTipListener;
import com.synoto.chefu.view.SuangUtil;
import com.synoto.chefu.view.news.NewsActivity;
import com.synoto.chefu.view.store.StoreAdapter;
import com.synoto.chefu.view.store.StoreInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页 内容页面
 */
public class HomeNewsFragment extends Fragment {
    private View rootView;
    private TextView btnMendianMore;
    private LinearLayout llStores;
    private TextView btnMallMore;
    private TextView tvHometip1;
    private TextView tvHometip2;
    private CarouselView cvMallList;
    private CarouselView cvStoreList;
    private List<CoinItemInfo> mallList;
    /**
     * Advert entries behind the three store images; the advert callback replaces this list, and
     * each image's Integer tag is a position in it.
     */
    List<AdvertInfo> chefus=new ArrayList<>();
    /**
     * Carousel entries, replaced by the stores list in the advert callback; carousel indexes map
     * to positions here because the carousel images are built from this list in the same order.
     */
    List<AdvertInfo> malls=new ArrayList<>();
    private ImageView ivStore0;
    private ImageView ivStore1;
    private ImageView ivStore2;
    /**
     * Slots for the three store images; the advert callback fills at most three of them, so a
     * fourth or later advert is never shown.
     */
    private ImageView[] ivStores = new ImageView[3];
    private ImageView btnNewuser;

    public HomeNewsFragment() {
        // Required empty public constructor
    }

    /**
     * Both arguments are ignored and no arguments Bundle is set, so this is equivalent to calling
     * the constructor.
     */
    public static HomeNewsFragment newInstance(String param1, String param2) {
        return new HomeNewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_news, container, false);
        // initView must run before initData, because the request callbacks write into views that
        // initView looks up; rootView must be inflated before either.
        initView();
        initData();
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

    private void initView() {
        btnMendianMore = (TextView) rootView.findViewById(R.id.btn_mendian_more);
        llStores = (LinearLayout) rootView.findViewById(R.id.ll_stores);
        tvHometip1 = (TextView) rootView.findViewById(R.id.tv_hometip1);
        tvHometip2 = (TextView) rootView.findViewById(R.id.tv_hometip2);
        btnMendianMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "more" buttons set eventtype to 1, so subscribers can tell them apart only
                // by eventCode, the clicked button's view id.
                HomeMenuEvent event = new HomeMenuEvent();
                event.eventtype = 1;
                event.eventCode = btnMendianMore.getId();
                EventBus.getDefault().post(event);
            }
        });
        btnMallMore = (TextView) rootView.findViewById(R.id.btn_mall_more);
        cvMallList = (CarouselView) rootView.findViewById(R.id.cv_mall_list);
        btnMallMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeMenuEvent event = new HomeMenuEvent();
                event.eventtype = 1;
                event.eventCode = btnMallMore.getId();
                EventBus.getDefault().post(event);
            }
        });
        cvMallList.setOnItemClickListener(new CarouselView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The index refers to the carousel's image list, which was built from malls in
                // order, so it selects the matching advert.
                SuangUtil.advertEvent(getContext(), malls.get(index));
            }
        });
        ivStores[0] = (ImageView) rootView.findViewById(R.id.iv_store_0);
        ivStores[1] = (ImageView) rootView.findViewById(R.id.iv_store_1);
        ivStores[2] = (ImageView) rootView.findViewById(R.id.iv_store_2);
        View.OnClickListener storeclick=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Images without a loaded advert carry no tag
                Object tag = view.getTag();
                // An image gets its tag only when the advert callback loads an entry into it. An
                // untagged image, or a null list delivered by that callback, makes the click do
                // nothing.
                if (tag == null || chefus == null) {
                    return;
                }
               // The tag is the loop position 0 to 2 set by the advert callback, so it is always
               // below the size of the list that set it.
               AdvertInfo info= chefus.get((Integer) tag);
                SuangUtil.advertEvent(getContext(),info);
            }
        };
        ivStores[0].setOnClickListener(storeclick);
        ivStores[1].setOnClickListener(storeclick);
        ivStores[2].setOnClickListener(storeclick);
        btnNewuser = (ImageView) rootView.findViewById(R.id.btn_newuser);
        btnNewuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CFHttp.getApi().getGiftVoucher(1,0L,0L, new NetUtil.HttpCallback() {

                    @Override
                    public void onHttpResult(int httpCode, String resultData) {
                        // A 200 response is parsed as JSON. Code 1 shows the success toast, and
                        // any other code shows the server's msg or a fallback text. A JSON parse
                        // error is only printed, so the user sees nothing, and any non-200 status
                        // shows the generic failure toast.
                        if(httpCode==200){
                            try {
                                JSONObject json = new JSONObject(resultData);
                                if (json.getInt("code")==1){
                                    NotifyUtil.toast(getActivity(), "\u60a8\u7684\u65b0\u4eba\u793c\u5305\u5df2\u9886\u53d6\u6210\u529f\uff0c\u8bf7\u524d\u5f80\u7ea2\u5305/\u5361\u5238\u67e5\u770b.");
                                }else{
                                    NotifyUtil.toast(getActivity(), json.optString("msg", "\u83b7\u53d6\u793c\u5305\u9519\u8bef"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            NotifyUtil.toast(getActivity(),"\u8bf7\u6c42\u5931\u8d25");
                        }
                    }
                });
            }
        });
    }
    private void initData(){
        // Each returned store becomes a row built from a StoreAdapter holder. The rows are built
        // inside runOnUiThread because they add views to llStores.
        CFHttp.getApi().getStores(0, 0, "", 0.0, 0.0, "", "", 0, 1, 1, 3, new GetStoreListener(getActivity()) {
            @Override
            public void onGetSuccess(final List<StoreListInfo> datas) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final StoreAdapter adapter=new StoreAdapter(getActivity());
                        if (datas!=null){
                            // Old rows are removed only when a list arrives, so a null result
                            // leaves the previous rows in place.
                            llStores.removeAllViews();
                            for (final StoreListInfo info:datas){
                                final StoreAdapter.Holder holder = adapter.createView();
                                holder.setData(info);
                                holder.rootView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Starts StoreInfoActivity with the row's image as a
                                        // shared element, using the transition name from the
                                        // anim_store_image string; the store id goes in the
                                        // store_id extra.
                                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),holder.ivImage,getActivity().getResources().getString(R.string.anim_store_image));
                                        Intent intent=new Intent(getActivity(),StoreInfoActivity.class);
                                        intent.putExtra("store_id",info.getId());
                                        startActivity(intent, optionsCompat.toBundle());
                                    }
                                });
                                llStores.addView(holder.rootView);
                            }
                        }
                    }
                });
            }
        });
        CFHttp.getApi().getHomeText(new HomeTipListener(getActivity()) {
            @Override
            public void onGetSuccess(List<NewsItemInfo> datas) {
                // Both tips are hidden first and then shown per item. With one item only tip 1
                // shows, and with a null or empty list both stay hidden. Items beyond the second
                // are not shown.
                tvHometip1.setVisibility(View.GONE);
                tvHometip2.setVisibility(View.GONE);
                if (datas!=null&&datas.size()>0){
                    try {
                        NewsItemInfo item = datas.get(0);
                        tvHometip1.setVisibility(View.VISIBLE);
                        tvHometip1.setText(""+item.getTitle());
                        // The item is stored in the view's tag, and the click handler reads it
                        // back from the clicked view to pass as the news extra.
                        tvHometip1.setTag(item);
                        tvHometip1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsItemInfo info= (NewsItemInfo) v.getTag();
                                CLog.d("\u83b7\u53d6\u5230\u7684\u65b0\u95fb:"+info);
                                Intent i = new Intent(getActivity(), NewsActivity.class);
                                i.putExtra("news",info);
                                startActivity(i);
                            }
                        });
                        if(datas.size()>1){
                            NewsItemInfo item2 = datas.get(1);
                            tvHometip2.setVisibility(View.VISIBLE);
                            tvHometip2.setText("" + item2.getTitle());
                            tvHometip2.setTag(item2);
                            tvHometip2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NewsItemInfo info = (NewsItemInfo) v.getTag();
                                    CLog.d("\u83b7\u53d6\u5230\u7684\u65b0\u95fb:" + info);
                                    Intent i = new Intent(getActivity(), NewsActivity.class);
                                    i.putExtra("news", info);
                                    startActivity(i);
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        CFHttp.getApi().getHomeAdverts(new HomeAdvertListener(getActivity()) {
            @Override
            public void onGetSuccess(List<AdvertInfo> adverts, List<AdvertInfo> chefus, List<AdvertInfo> stores) {
                CLog.d("\u83b7\u53d6\u5e7f\u544a\u6210\u529f:"+chefus);
                // Loads up to three advert images in list order and tags each with its position.
                // With five entries, i reaches 3 after the third and the loop breaks. With two
                // entries, the third image is not updated by this call.
                if (chefus!=null&&chefus.size()>0){
                    int i=0;
                    for (AdvertInfo info:chefus){
                        ImageLoader.getInstance().displayImage(info.getUploadImg(),ivStores[i], ImageLoaderConfig.getStoreConfig(getContext()));
                        ivStores[i].setTag(i);
                        i++;if (i==3)break;
                    }
                }

                // The qualified name is needed because the chefus parameter shadows the field; the
                // field is assigned even when the list is null or empty.
                HomeNewsFragment.this.chefus=chefus;
                ArrayList<String> imgs=new ArrayList<>();
                // imgs is filled in the same order as stores, which keeps carousel index i
                // pointing at malls.get(i); a null or empty stores list gives the carousel an
                // empty image list.
                malls=stores;
                if (stores!=null&&stores.size()>0){
                    for (AdvertInfo info :stores){
                        imgs.add(info.getUploadImg());
                    }
                }
                cvMallList.setData(imgs);
                cvMallList.setAutoSwitch(3000);
                cvMallList.showCursor(true);
            }
            @Override
            public void onGetFail() {
                // Any exception thrown while showing the toast is caught and printed, so it does
                // not escape the failure callback.
                try {
                    NotifyUtil.toast(getContext(),"\u5e7f\u544a\u83b7\u53d6\u5931\u8d25");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
