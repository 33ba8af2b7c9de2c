/*
 * Hosts the store page for the store id passed under PARAM_STOREID. onCreate closes the screen
 * when the id is missing or the user is not logged in. Otherwise it adds a MallStoreFragment, then
 * fetches the store record with the user's token and hands that record to the fragment. The bottom
 * trolley button opens the trolley screen.
 */
package com.synoto.chefu.view.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.config.TrolleyConfig;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.http.callback.StoreAllInfoListener;
import com.synoto.chefu.view.SuangUtil;

public class MallStoreInfoActivity extends AppCompatActivity {
    public static final String PARAM_STOREID = "store_id";
    private MallStoreFragment storeFragment;
    private FrameLayout vpContent;
    private TextView tvCount;
    private Button btnBuy;
    private Button btnTrolley;
    private StoreAllInfo storeInfo;

    /**
     * Never reassigned in this class, so btnBuy always takes its trolley branch here.
     */
    boolean isShowHome = true;
    /**
     * -1 means no id was passed, and onCreate then closes the screen.
     */
    private long storeid = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mallstore_info);
        SuangUtil.getUserOrLogin(this);

        // getLongExtra returns the default -1 when the extra is absent.
        storeid = getIntent().getLongExtra(PARAM_STOREID, -1);
        if (storeid == -1) {
            finish();
            CLog.d("门店ID为空");
        } else if (!SuangUtil.hasLogin(this)) {
            finish();
        } else {
            initView();
            initListener();
            // The fragment is created before the request, so initStoreInfo always has a target.
            // The committed transaction may attach it later, and the fragment applies the record
            // whichever comes first.
            storeFragment = new MallStoreFragment();
            switchPage(storeFragment);
            getStoreInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void switchPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.vp_content, page);
        fragmentTransaction.commit();
    }

    private void initView() {
        vpContent = (FrameLayout) findViewById(R.id.vp_content);
        tvCount = (TextView) findViewById(R.id.tv_count);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        btnTrolley = (Button) findViewById(R.id.btn_trolley);
    }

    private void getStoreInfo() {
        NotifyUtil.showProgress(this);
        // Reads the token from the logged-in user, which onCreate has checked before calling this.
        CFHttp.getApi().getStoreInfo(LoginListener.getUserinfo().getToken(), storeid, new StoreAllInfoListener(this) {
            @Override
            public void onGetSuccess(final StoreAllInfo info) {
                NotifyUtil.hideProgress();
                // runOnUiThread makes the fragment update run on the main thread, whichever thread
                // delivers the reply.
                MallStoreInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initStoreInfo(info);
                    }
                });
            }

            @Override
            public void onGetFail() {
                NotifyUtil.hideProgress();
                MallStoreInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without store data the page cannot be shown, so the screen closes after
                        // the message.
                        NotifyUtil.toast(MallStoreInfoActivity.this, "获取商店信息失败");
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Passes the record to the fragment, which fills its views at once or keeps the record until
     * its view exists.
     */
    public void initStoreInfo(StoreAllInfo info) {
        this.storeInfo = info;
        storeFragment.initStoreInfo(info);
    }

    private void initListener() {
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen shows only the store page, which has no goods of its own to add, so
                // the button opens the trolley, as the mall's home page does.
                if (!isShowHome) {
                    TrolleyConfig.getTrolley(getApplication()).addGoods(MallGoodsOldFragment.getGoods());
                } else {
                    Intent intent = new Intent(MallStoreInfoActivity.this, TrolleyActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnTrolley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MallStoreInfoActivity.this, TrolleyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
