/*
 * Test screen that starts a payment through the pay library when its single button is pressed.
 * onCreate builds a result listener that logs under TAG, binds the button and asks IPUtil for the
 * device address. The click handler then passes a fixed parameter string and that listener to
 * CcbPayPlatform.Builder and to CcbMorePay.pay.
 */
package com.synoto.chefu.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ccb.ccbnetpay.CcbMorePay;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.ccb.ccbnetpay.util.IPUtil;
import com.synoto.chefu.R;

import java.util.Map;

public class TestActivity extends AppCompatActivity {
    public static final String TAG = "csl_pay";


    private Button btnTestPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);



        // On success, each key and value of the result map is logged on its own line. A failure
        // logs only its message string.
        CcbPayResultListener listener = new CcbPayResultListener() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Log.d(TAG, "成功 --" + result);

                for(Map.Entry<String, String> entry : result.entrySet()){
                    Log.d(TAG,"key --" + entry.getKey() + "  value --" + entry.getValue());
                }
            }

            @Override
            public void onFailed(String result) {
                Log.d(TAG, "失败 --" + result);
            }
        };

        // Must run before the click listener is set below, because btnTestPay stays null until
        // findViewById fills it in here.
        initView();


        IPUtil.getIPAddress(new IPUtil.GetPhoneIPListener() {
            @Override
            public void success(String ip) {

            }

            @Override
            public void failed(String result) {

            }
        });

        btnTestPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameters are a fixed &-joined key=value string. Every click therefore
                // sends the same ORDERID and the same PAYMENT of 0.01.
                String params = "REMARK2=&TYPE=1&GATEWAY=0&MERCHANTID=YOUR_MERCHANT_ID&TXCODE=520100&BRANCHID=350000000&POSID=YOUR_POS_ID&PAYMENT=0.01&PROINFO=&REMARK1=&CLIENTIP=&REGINFO=&MAC=YOUR_MAC&THIRDAPPINFO=CCBPayTestDemo&ORDERID=7594276&REFERER=&CURCODE=01";
                new CcbPayPlatform.Builder()
                        .setActivity(TestActivity.this)
                        .setListener(listener)
                        .setParams(params)
                        .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                        .build();
                CcbMorePay.getInstance().pay(TestActivity.this,params, listener);
            }
        });




    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        btnTestPay = (Button) findViewById(R.id.btn_testPay);
    }
}
