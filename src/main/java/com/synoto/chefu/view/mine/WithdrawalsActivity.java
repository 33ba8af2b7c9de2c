/*
 * Lets the user request a withdrawal of part of their balance to an account they type in. initData
 * reads the logged-in user's balance and rounds it down to a multiple of 100 as the maximum. The
 * commit button checks the amount and account against that maximum before sending the request, and
 * a success reply closes the screen. A separate button opens the withdrawal rules in a web page.
 */
package com.synoto.chefu.view.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsActivity extends AppCompatActivity {

    public static final String PARAM_MAXMONEY = "MAXMONEY";
    private ImageButton btnBack;

    private EditText etAlpayid;
    private TextView tvMoneymax;
    private TextView btnRule;
    private EditText etMoney;
    private Button btnCommit;
    /**
     * Upper bound for one withdrawal, set once in initData from the balance rounded down to a
     * multiple of 100.
     */
    private double maxMoney;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        etAlpayid = (EditText) findViewById(R.id.et_alpayid);
        tvMoneymax = (TextView) findViewById(R.id.tv_moneymax);
        btnRule = (TextView) findViewById(R.id.btn_rule);
        etMoney = (EditText) findViewById(R.id.et_money);
        btnCommit = (Button) findViewById(R.id.btn_commit);
    }

    private void initData() {
        double money = LoginListener.getUserinfo().getBalance();
        // 可提现金额取整到 100 的倍数
        long maxmoney = (long) (money - (money % 100D));
        maxMoney = maxmoney;
        tvMoneymax.setText("" + maxmoney);
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double money;
                try {
                    // An empty or non-numeric field makes parseDouble throw, and that is reported
                    // as a missing amount.
                    money = Double.parseDouble(etMoney.getText() + "");
                } catch (NumberFormatException e) {
                    NotifyUtil.toast(WithdrawalsActivity.this, "请输入提现金额");
                    return;
                }
                String account = etAlpayid.getText() + "";
                // The checks run in order, so an empty account is reported before an amount above
                // maxMoney. With a maximum of 1200, an amount of 1250 is refused, while 1200 is
                // sent.
                if(TextUtils.isEmpty(account)) {
                    NotifyUtil.toast(WithdrawalsActivity.this, "请输入应用宝账户");
                } else if(money > maxMoney){
                    NotifyUtil.toast(WithdrawalsActivity.this, "账户余额不足");
                } else {
                    CFHttp.getApi().withdrawal("", 1, money, account, new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int responseCode, String re) {
                            CLog.d("收到提现请求:" + re);
                            // Only HTTP 200 bodies are parsed. Inside them, a code of 1 means
                            // success and closes the screen, and any other code shows the server's
                            // msg text.
                            if(responseCode != 200) {
                                NotifyUtil.toast(WithdrawalsActivity.this, "请求错误");
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(re);
                                    if(jsonObject.getInt("code") == 1) {
                                        NotifyUtil.toast(WithdrawalsActivity.this, "请求成功, 请留意账户情况");
                                        finish();
                                    } else {
                                        NotifyUtil.toast(WithdrawalsActivity.this, jsonObject.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules page in WebMsgActivity, titled 提现规则.
                WebMsgActivity.startWeb(WithdrawalsActivity.this, "提现规则", "http://api.company.example/withdrawal/rule", "");
            }
        });
    }

    /**
     * onResume, onDestroy and onBackPressed only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
