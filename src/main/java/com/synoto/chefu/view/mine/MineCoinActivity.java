/*
 * Shows the user's point balance and two grids of mall items, goods and tickets, each filled by
 * its own getMallList request started in onCreate. Each callback hands its list to notifyData or
 * notifyTickets, which post the adapter update through runOnUiThread. initView wires the
 * navigation buttons. Tapping any goods cell starts a payment through the imported ccbnetpay
 * platform, and the listener field only logs the result.
 */
package com.synoto.chefu.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetMallListListener;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.mall.MallActivity;

import java.util.List;
import java.util.Map;

public class MineCoinActivity extends AppCompatActivity {

    private TextView btnAllcoin;
    private GridView gvGoods;
    private GridView gvTickets;
    private ImageButton btnBack;
    private TextView tvUserCoin;
    private LinearLayout btnStoreMore;

    private CoinItemAdapter itemAdapter;
    private TicketItemAdapter ticketAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_coin);
        // Logs the stored user info. initData later reads the integral from the same call, so user
        // info has to be stored before this screen opens.
        Log.e("csl_test", "用户信息:" + LoginListener.getUserinfo());
        initView();
        initData();
        // The goods request passes 1, 0, 1, 6; the ticket request below differs in the second and
        // last arguments (2 and 3).
        CFHttp.getApi().getMallList("", 1, 0, 1, 6, new GetMallListListener(this) {
            @Override
            public void onGetSuccess(List<CoinItemInfo> datas) {
                notifyData(datas);
            }
        });

        CFHttp.getApi().getMallList("", 2, 0, 1, 3, new GetMallListListener(this) {
            @Override
            public void onGetSuccess(List<CoinItemInfo> datas) {
                notifyTickets(datas);
            }
        });

    }

    private void initView() {
        btnAllcoin = (TextView) findViewById(R.id.btn_allcoin);
        tvUserCoin = (TextView) findViewById(R.id.tv_usercoin);
        gvGoods = (GridView) findViewById(R.id.gv_goods);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        gvTickets = (GridView) findViewById(R.id.gv_tickets);
        btnAllcoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MineCoinActivity.this, MineSignInfoActivity.class));
            }
        });

        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position and id are not used, so every goods cell runs the same
                // payment.
                testPay();
            }
        });

        btnStoreMore = (LinearLayout) findViewById(R.id.btn_store_more);
        btnStoreMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MineCoinActivity.this, MallActivity.class));
                // finish removes this screen, so Back from the mall does not return here.
                finish();
            }
        });
    }

    private void initData() {
        itemAdapter = new CoinItemAdapter(this);
        gvGoods.setAdapter(itemAdapter);

        ticketAdapter = new TicketItemAdapter(this);
        gvTickets.setAdapter(ticketAdapter);

        // Concatenating with an empty string turns the integral into the shown text. The balance
        // is read once here, and nothing in this class updates it.
        tvUserCoin.setText(LoginListener.getUserinfo().getIntegral() + "");
    }

    /**
     * Posted to the UI thread because the adapter change and redraw have to happen there, whatever
     * thread the callback arrives on.
     */
    private void notifyData(final List<CoinItemInfo> datas) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemAdapter.setDatas(datas);
                itemAdapter.notifyDataSetChanged();

            }
        });
    }

    private void notifyTickets(final List<CoinItemInfo> datas) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ticketAdapter.setDatas(datas);
                ticketAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Receives the pay platform's outcome. On success it logs the result map and then each key and
     * value; on failure it logs the message.
     */
    CcbPayResultListener listener = new CcbPayResultListener(){
        @Override
        public void onSuccess(Map<String, String> result) {
            Log.d("csl_test", "成功 --" + result);
            for (Map.Entry entry: result.entrySet()) {
                Log.d("csl_test", "key --" + entry.getKey() + "  value --" + entry.getValue());
            }
        }

        @Override
        public void onFailed(String msg) {
            Log.d("csl_test", "失败 --" + msg);
        }
    };

    /**
     * Builds the platform with this activity, the listener above and a fixed parameter string,
     * sets the app-or-H5 pay style, then starts the payment.
     */
    private void testPay() {
        Platform ccbPayPlatform=new CcbPayPlatform.Builder()
                .setActivity(MineCoinActivity.this)
                .setListener(listener)//回调传参
                .setParams("MERCHANTID=YOUR_MERCHANT_ID&POSID=YOUR_POS_ID&BRANCHID=YOUR_BRANCH_ID&ORDERID=46356&PAYMENT=0.01&CURCODE=01&TXCODE=520100&REMARK1=&REMARK2=&TYPE=1&GATEWAY=&CLIENTIP=&REGINFO=sampleuser&PROINFO=digital&REFERER=&THIRDAPPINFO=ccbdemo&MAC=YOUR_MAC")
                .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                .build();
        ccbPayPlatform.pay();
    }
}
