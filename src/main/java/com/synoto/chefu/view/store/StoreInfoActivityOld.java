/*
 * Shows a store's details from a StoreListInfo passed as a parcelable extra: name, grade, order
 * count, address, phone and a carousel that starts with the logo alone. Two requests then run side
 * by side. The first three comments are built into rows with StoreCommAdapter holders, and tapping
 * one opens StoreCommActivity with a shared-element transition. The full store info sets the
 * favorite icon and refills the carousel with the logo and ad images. The screen closes at once
 * when no user is logged in.
 */
package com.synoto.chefu.view.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.DPPX;
import com.dortafen.util.view.carousel.CarouselView;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.bean.StoreCommInfo;
import com.synoto.chefu.bean.StoreListInfo;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.http.callback.StoreAllInfoListener;
import com.synoto.chefu.http.callback.StoreCommListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店信息界面
 */
public class StoreInfoActivityOld extends Activity {
    /**
     * Intent extra key for the StoreListInfo parcelable.
     */
    public final static String PARAM_STORE = "store_info";

    private CarouselView cvList;
    private TextView tvTitle;
    private TextView tvPoint;
    private TextView tvAddr;
    private TextView tvPhone;
    private LinearLayout llStoreComm;
    private StoreListInfo info;
    private TextView btnFavorite;
    private ImageButton btnBack;

    /**
     * Stays null until the store-info request succeeds, which is why initAllInfo checks it.
     */
    private StoreAllInfo storeAllInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and up the status bar is made translucent, and clipping is turned off on the
        // decor view so children may draw past their parents' bounds.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ((ViewGroup) getWindow().getDecorView()).setClipChildren(false);
            ((ViewGroup) getWindow().getDecorView()).setClipToPadding(false);
        }
        setContentView(R.layout.activity_store_info);
        UserInfo user = LoginListener.getUserinfo();
        if (user == null) {
            finish();
        } else {
            initView();

            if (Build.VERSION.SDK_INT >= 21) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cvList.getLayoutParams();
                // On API 21 and up the carousel's top margin becomes -25dp, converted to pixels,
                // which shifts it upward.
                params.setMargins(0,  DPPX.dip2px(this,-25),0,0);
            }

            info = getIntent().getParcelableExtra(PARAM_STORE);
            tvTitle.setText(info.getName());
            tvPoint.setText("评价: " + info.getGrade() + "    订单: " + info.getOrdercount());
            tvAddr.setText(info.getAddress() + " 距离:");
            tvPhone.setText("电话: " + info.getTel());

            // The carousel first shows only the logo, switching every 10,000 ms; initAllInfo later
            // replaces this with the logo plus ad images.
            ArrayList<String> imgs = new ArrayList<String>();
            imgs.add(info.getLogo());
            cvList.setData(imgs);
            cvList.setAutoSwitch(10 * 1000);


            // Asks for page 1 with page size 3, for a short preview of the comments.
            CFHttp.getApi().getStoreComm(info.getId(), 1, 3, new StoreCommListener(this) {
                @Override
                public void onGetSuccess(List<StoreCommInfo> data) {
                    CLog.d("获取评论列表:" + data);
                    // The adapter is never attached to a list; it only builds Holders, whose rows
                    // go straight into llStoreComm.
                    StoreCommAdapter adapter = new StoreCommAdapter(StoreInfoActivityOld.this);
                    for (StoreCommInfo i : data) {
                        StoreCommAdapter.Holder holder = adapter.createView();
                        holder.setData(i);
                        llStoreComm.addView(holder.rootView);
                        holder.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // tv_comm_title is the shared element, named "anim_store_comm".
                                // StoreCommActivity reverses the transition with
                                // finishAfterTransition.
                                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(StoreInfoActivityOld.this, findViewById(R.id.tv_comm_title), "anim_store_comm");
                                Intent intent = new Intent(StoreInfoActivityOld.this, StoreCommActivity.class);
                                // StoreCommActivity reads this key as its store id.
                                intent.putExtra(StoreCommActivity.PARAM_STOREID, info.getId());
                                ActivityCompat.startActivity(StoreInfoActivityOld.this, intent, compat.toBundle());
                            }
                        });
                    }
                }

                @Override
                public void onGetFail() {

                }
            });


            CFHttp.getApi().getStoreInfo(LoginListener.getUserinfo().getToken(), info.getId(), new StoreAllInfoListener(this) {
                @Override
                public void onGetSuccess(StoreAllInfo info) {
                    // The result is stored here, and initAllInfo runs on the main thread because
                    // it touches views.
                    storeAllInfo = info;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAllInfo();
                        }
                    });
                }

                @Override
                public void onGetFail() {

                }
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void initAllInfo() {
        if (storeAllInfo != null) {
            Drawable top;
            // An iscollect value of 1 selects the filled icon; any other value selects the outline
            // icon.
            if (storeAllInfo.getIscollect() == 1) {
                top = getResources().getDrawable(R.mipmap.icon_love_on);
            } else {
                top = getResources().getDrawable(R.mipmap.icon_store_favorite_off);
            }
            // 这一步必须要做,否则不会显示.
            btnFavorite.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            ArrayList<String> imgs = new ArrayList<String>();
            imgs.add(info.getLogo());
            // The logo comes first, then the ad images. For example, two ad images make three
            // slides, switching every 2000 ms.
            imgs.addAll(storeAllInfo.getAdimgs());
            cvList.setData(imgs);
            cvList.setAutoSwitch(2000);
        }
    }

    @Override
    public void onBackPressed() {
        // Reverses the scene transition when closing; ActivityCompat falls back to a plain finish
        // where transitions are unsupported.
        ActivityCompat.finishAfterTransition(this);
    }

    private void initView() {
        cvList = (CarouselView) findViewById(R.id.cv_list);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        tvAddr = (TextView) findViewById(R.id.tv_addr);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        llStoreComm = (LinearLayout) findViewById(R.id.ll_store_comm);
        btnFavorite = (TextView) findViewById(R.id.btn_favorite);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
    }


}
