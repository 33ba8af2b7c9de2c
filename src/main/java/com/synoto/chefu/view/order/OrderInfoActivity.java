/*
 * Shows one order's details. onCreate binds the views and click handlers, then refreshes the user
 * session; a successful refresh and every onStart read the order id from the launching Intent and
 * request that order. setOrderData runs on the UI thread after the response, fills the store,
 * price and goods views, and picks the visible status text, icon and action buttons from the order
 * status. While an order awaits payment, a background thread rewrites the remaining time each
 * minute and sets the overdue flag that beginPay checks. setOrderData and onDestroy stop that
 * thread through stopCountdown.
 */
package com.synoto.chefu.view.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.GetOrderListener;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.SuangUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单详情页
 */
public class OrderInfoActivity extends AppCompatActivity implements OrderCancelDialog.OnCancelOrderListener {

    /**
     * Views bound once in initView; setOrderData writes them and toggles the status-dependent ones
     * on each load.
     */
    private ImageButton btnBack;
    private TextView tvName;
    private TextView tvLocation;
    private TextView tvStoreName;
    private TextView tvWaiter;
    private LinearLayout llGoods;
    private Button btnCancel;
    private Button btnCommit;
    private TextView tvOrderid;
    private TextView tvCopyOrderid;
    private TextView tvServerid;
    private TextView tvCopyServerid;
    private TextView tvCreatetime;
    private TextView tvPrice;
    private TextView tvSendPrice;
    private TextView tvAmount;
    private TextView tvOrderServerstate;
    private Button btnReceive;
    private Button btnComm;
    private TextView tvOrderstate;
    private ImageView ivState;
    private TextView tvMaxtime;
    private Button btnRefund;
    private TextView tvPaytxt;

    public static final String PARAM_CODE = "PARAM_CODE";
    /**
     * Intent extra key for the order id as a string; openOrder writes it and initData reads it
     * back.
     */
    public static final String PARAM_ORDERID = "PARAM_ORDERID";
    /**
     * Order id taken from the Intent as text; the cancel handler set in initListener parses it to
     * a long for the cancel dialog.
     */
    private String orderid;
    /**
     * Last order returned by the server; it is null until the first response, and the call and
     * copy handlers swallow any exception from reading it.
     */
    private OrderInfo orderInfo = null;

    /**
     * Pattern the countdown thread uses to parse the payment deadline string; the thread uses it
     * off the UI thread.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * @return 相差的 天 小时 分钟
     */
    public static String getDatePoor(Date endDate, Date nowDate) {

        // Splits the millisecond gap into whole days, then leftover hours, then leftover minutes.
        // For 90,061,000 ms (1 day, 1 hour, 1 minute, 1 second) it yields 1天1小时1分钟 and drops the
        // seconds. A negative gap gives negative or zero parts, because Java division truncates
        // toward zero.
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        // 获得两个时间的毫秒时间差异
        long diff = endDate.getTime() - nowDate.getTime();
        // 计算差多少天
        long day = diff / nd;
        // 计算差多少小时
        long hour = diff % nd / nh;
        // 计算差多少分钟
        long min = diff % nd % nh / nm;
        // 输出结果
        return day + "天" + hour + "小时" + min + "分钟";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);

        // Views must be bound before initListener attaches handlers to them.
        initView();
        initListener();

        // The order is loaded only once this session refresh succeeds, and again from onStart.
        updateUserData();
    }

    //更新用户信息
    private void updateUserData() {
        // Refreshes user info with the stored token; each callback posts its UI work through
        // runOnUiThread.
        CFHttp.getApi().getUserInfo(LoginListener.getUserinfo().getToken(), new LoginListener(this) {
            @Override
            public void onLoginSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }

            @Override
            public void onLoginFail() {
                CLog.d("自动登录失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotifyUtil.toast(OrderInfoActivity.this, "获取用户信息出错");
                    }
                });
            }

            @Override
            public void onNeedRegist(String phone) {
            }
        });
    }

    private void initListener() {
        // Default cancel handler. When a pending order loads, setOrderData replaces it with one
        // that takes the numeric id from the loaded order.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OrderCancelDialog dialog = OrderCancelDialog.newInstance(Long.parseLong(OrderInfoActivity.this.orderid), new OrderCancelDialog.OnCancelOrderListener() {
                    @Override
                    public void onCancelSuccess() {
                        finish();
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the countdown's displayed text, not orderIsOffset; the thread writes
                // 订单超时 there once the deadline has passed.
                if ("订单超时".equals("" + tvMaxtime.getText())) {
                    NotifyUtil.toast(OrderInfoActivity.this, "订单已超时");
                } else {
                    beginPay();
                }
            }
        });

        tvWaiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dials the store phone; any exception, including one from an order that has
                    // not loaded yet, is swallowed.
                    SuangUtil.call(OrderInfoActivity.this, orderInfo.getStoreTel());
                } catch (Exception e) {
                }
            }
        });
        tvCopyOrderid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The "" + turns the numeric id into text for the clipboard.
                    SuangUtil.copyToClipboard(OrderInfoActivity.this, "" + orderInfo.getOrderID());
                } catch (Exception e) {
                }
                NotifyUtil.toast(OrderInfoActivity.this, "复制成功");
            }
        });
        tvCopyServerid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SuangUtil.copyToClipboard(OrderInfoActivity.this, "" + orderInfo.getCheckCode());
                } catch (Exception e) {
                }
                NotifyUtil.toast(OrderInfoActivity.this, "复制成功");
            }
        });
    }

    private void initData() {
        // The id is read again on every call, so both onStart and the session callback reload the
        // order named in the Intent.
        orderid = getIntent().getStringExtra(PARAM_ORDERID);

        initOrderInfo();
    }

    public void initOrderInfo() {
        // The progress indicator stays up until setOrderData or onError hides it.
        NotifyUtil.showProgress(this);

        CFHttp.getApi().getOrderById(orderid, new GetOrderListener() {
            @Override
            public void onError(String msg) {
                NotifyUtil.hideProgress();
                NotifyUtil.toast(OrderInfoActivity.this, "" + msg);
            }

            @Override
            public void onSuccess(OrderInfo data) {
                // Stored before the UI post, so setOrderData and the countdown thread both read
                // this response.
                orderInfo = data;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setOrderData();
                    }
                });
            }
        });
    }

    public void setOrderData() {
        // The "" + prefix makes a null field show as the text null instead of throwing.
        tvStoreName.setText("" + orderInfo.getStoreName());
        tvName.setText(orderInfo.getStoreName() + "  " + orderInfo.getStoreTel());
        tvCreatetime.setText("" + orderInfo.getOrderTime());
        tvPrice.setText("" + orderInfo.getTotalAmount());
        tvSendPrice.setText("" + orderInfo.getCourierfees());
        // The total appears twice: plain in tvPrice and with the yuan sign here.
        tvAmount.setText("￥" + orderInfo.getTotalAmount());
        tvServerid.setText("" + orderInfo.getCheckCode());
        tvOrderid.setText("" + orderInfo.getOrderID());
        tvLocation.setText("" + orderInfo.getStoreAddr());

        //订单商品
        llGoods.removeAllViews();
        if (orderInfo.getDetails() != null) {
            for (OrderInfo.DetailsBean i : orderInfo.getDetails()) {
                llGoods.addView(OrderGoodsAdapter.createItem(this, i));
            }
        }

        // Stop the countdown and hide every status-dependent view first, then let each case show
        // its own. Otherwise an earlier status's countdown or buttons would stay after a reload.
        stopCountdown();
        tvMaxtime.setVisibility(View.GONE);
        btnReceive.setVisibility(View.GONE);
        btnCommit.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnComm.setVisibility(View.GONE);
        btnRefund.setVisibility(View.GONE);

        // Status codes as this page maps them: 1 awaiting payment, 2 shipped, 4 after-sales, 7
        // booked, 99 received. Every other value falls to the completed case, including 3, the
        // value the receive button sends.
        switch (orderInfo.getOrderStatus()) {
            case 1: {
                //待付款
                tvPaytxt.setText("需付款");

                // The countdown starts only here. stopCountdown above has already ended any
                // earlier thread, so timeThread refers to this one.
                timeThread = new OrderTimeThread();
                timeThread.start();

                ivState.setImageResource(R.mipmap.icon_orderstate_needpay);
                tvOrderstate.setText("等待付款");

                //支付
                btnCancel.setVisibility(View.VISIBLE);
                btnCommit.setVisibility(View.VISIBLE);
                // Replaces the initListener handler with one that uses the loaded order's numeric
                // id instead of parsing the Intent string.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderCancelDialog dialog = OrderCancelDialog.newInstance(orderInfo.getOrderID(), new OrderCancelDialog.OnCancelOrderListener() {
                            @Override
                            public void onCancelSuccess() {
                                finish();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                });
                // Unlike the initListener version, this skips the text check; beginPay's
                // orderIsOffset test is the only guard.
                btnCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beginPay();
                    }
                });
            }
            break;
            case 2: {
                //已发货
                tvMaxtime.setText("等待确认收货");
                tvMaxtime.setVisibility(View.VISIBLE);
                ivState.setImageResource(R.mipmap.icon_orderstate_send);
                //收货
                btnReceive.setVisibility(View.VISIBLE);
                tvOrderstate.setText("待收货");

                btnReceive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the server to set status 3. On HTTP 200 it reloads, so the page
                        // redraws under the new status; any other code leaves the page as it is,
                        // with no message.
                        CFHttp.getApi().changeOrder(orderInfo.getOrderID(), 3, new NetUtil.HttpCallback() {
                            @Override
                            public void onHttpResult(int code, String result) {
                                if (code == 200) {
                                    NotifyUtil.toast(OrderInfoActivity.this, "收货成功");
                                    initOrderInfo();
                                }
                            }
                        });
                    }
                });
            }
            break;
            case 4:
            {
                //售后中
                tvMaxtime.setVisibility(View.VISIBLE);
                tvMaxtime.setText("感谢您在云车服务购物，欢迎您再次光临！");
                ivState.setImageResource(R.mipmap.icon_orderstate_success);
                tvOrderstate.setText("售后中");
            }
            break;
            case 7:
            {
                //已预约
                tvOrderstate.setText("已预约, 请前往门店维修");
                tvMaxtime.setText("云车服, 您身边的汽车服务管家");
                tvMaxtime.setVisibility(View.VISIBLE);
                ivState.setImageResource(R.mipmap.icon_orderstate_success);
            }
            break;
            case 99:
            {
                //已收货
                ivState.setImageResource(R.mipmap.icon_orderstate_success);
                btnComm.setVisibility(View.VISIBLE);
                tvOrderstate.setText("待评价");
                tvMaxtime.setVisibility(View.VISIBLE);
                tvMaxtime.setText("感谢您在云车服务购物，欢迎您再次光临！");

                btnComm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the rating page and finishes this one, so going back from rating
                        // does not return here.
                        OrderGradeActivity.open(OrderInfoActivity.this, orderInfo);
                        finish();
                    }
                });

                //有退款逻辑
                btnRefund.setVisibility(View.VISIBLE);
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A refund from status 99 keeps this page open, so onStart reloads it when
                        // the user comes back; the completed case's refund button finishes the
                        // page instead.
                        OrderRefundActivity.open(OrderInfoActivity.this, orderInfo);
                    }
                });
            }
            break;
            default: {
                //已完成
                tvMaxtime.setVisibility(View.VISIBLE);
                tvMaxtime.setText("感谢您在云车服务购物，欢迎您再次光临！");
                ivState.setImageResource(R.mipmap.icon_orderstate_success);
                tvOrderstate.setText("已完成");
                //有退款逻辑
                btnRefund.setVisibility(View.VISIBLE);
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderRefundActivity.open(OrderInfoActivity.this, orderInfo);
                        finish();
                    }
                });
            }
            break;
        }

        // Hidden only after the whole redraw, so the progress indicator covers it.
        NotifyUtil.hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * What a cancel sheet recreated by the framework reports to: the cancelled order closes here.
     */
    @Override
    public void onCancelSuccess() {
        finish();
    }

    /**
     * Written only on the UI thread by the countdown's posts. It stays false for orders that never
     * run the countdown, so beginPay lets them through.
     */
    private boolean orderIsOffset = false;

    public void beginPay() {
        if (orderIsOffset) {
            NotifyUtil.toast(this, "订单已超时");
        } else {
            // On reported success the order is reloaded to show its new status; a failure changes
            // nothing.
            PayChoseDialog dialog = PayChoseDialog.newInstance(orderInfo);
            dialog.setPayListener(new PayChoseDialog.OnPayListener() {
                @Override
                public void onPaySuccess() {
                    initOrderInfo();
                }

                @Override
                public void onPayFail() {

                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the foreground, so the order reloads after the pay, refund or
        // other pages. On first launch, both this call and the session callback request the order.
        initData();
    }

    /**
     * Replaces whatever fragment sits in the vp_content container with the given one; commit
     * applies the change asynchronously.
     */
    private void switchPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.vp_content, page);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its posts no longer reach the views of a destroyed activity.
        stopCountdown();
    }

    private void stopCountdown() {
        if (timeThread != null) {
            // Clearing isRun ends the loop at its next check. interrupt wakes the minute-long
            // sleep, and the empty catch turns its InterruptedException into a normal exit.
            timeThread.isRun = false;
            timeThread.interrupt();
            // Nulled so a second call does nothing and the next pending load can start a new
            // thread.
            timeThread = null;
        }
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        tvName = findViewById(R.id.tv_name);
        tvLocation = findViewById(R.id.tv_location);
        tvStoreName = findViewById(R.id.tv_store_name);
        tvWaiter = findViewById(R.id.tv_waiter);
        llGoods = findViewById(R.id.ll_goods);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCommit = findViewById(R.id.btn_commit);
        tvOrderid = findViewById(R.id.tv_orderid);
        tvCopyOrderid = findViewById(R.id.tv_copy_orderid);
        tvServerid = findViewById(R.id.tv_serverid);
        tvCopyServerid = findViewById(R.id.tv_copy_serverid);
        tvCreatetime = findViewById(R.id.tv_createtime);
        tvPrice = findViewById(R.id.tv_price);
        tvSendPrice = findViewById(R.id.tv_sendPrice);
        tvAmount = findViewById(R.id.tv_amount);
        tvOrderServerstate = findViewById(R.id.tv_order_serverstate);
        btnReceive = findViewById(R.id.btn_receive);
        btnComm = findViewById(R.id.btn_comm);
        tvOrderstate = findViewById(R.id.tv_orderstate);
        ivState = findViewById(R.id.iv_state);
        tvMaxtime = findViewById(R.id.tv_maxtime);
        btnRefund = findViewById(R.id.btn_refund);
        tvPaytxt = findViewById(R.id.tv_paytxt);
    }

    /**
     * Entry point for other screens: the id travels as a string extra under PARAM_ORDERID.
     */
    public static void openOrder(Context context, String orderid) {
        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra(PARAM_ORDERID, orderid);
        context.startActivity(intent);
    }

    OrderTimeThread timeThread = null;

    /**
     * An inner, non-static thread, so it reads the activity's orderInfo, format and views
     * directly.
     */
    class OrderTimeThread extends Thread {
        public boolean isRun = true;
        public long maxtime = 0;

        @Override
        public void run() {
            try {
                while (isRun) {
                    // The deadline is parsed again on each pass from the current orderInfo. A null
                    // or unparsable value throws, and the catch ends the countdown without any
                    // message.
                    Date endDate = format.parse(orderInfo.getPayTimeOut());
                    format.parse(orderInfo.getOrderTime());
                    final Date nowDate = new Date();

                    long nd = 1000 * 24 * 60 * 60;
                    long nh = 1000 * 60 * 60;
                    long nm = 1000 * 60;
                    // 获得两个时间的毫秒时间差异
                    long diff = endDate.getTime() - nowDate.getTime();
                    // Kept signed, because the parts below truncate toward zero. A gap of -30,000
                    // ms prints 0天0小时0分钟, so only this sign marks the order as overdue.
                    final long offsetTime = diff;
                    // 计算差多少天
                    long day = diff / nd;
                    // 计算差多少小时
                    long hour = diff % nd / nh;
                    // 计算差多少分钟
                    long min = diff % nd % nh / nm;

                    // With 2 hours 5 minutes left the gap is 7,500,000 ms, giving day 0, hour 2
                    // (remainder 300,000) and min 5.
                    final String endTime = "剩余  " + day + "天" + hour + "小时" + min + "分钟";

                    // The views and orderIsOffset are changed only inside this post, on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMaxtime.setVisibility(View.VISIBLE);

                            if (offsetTime < 0) {
                                tvMaxtime.setText("订单超时");

                                orderIsOffset = true;
                            } else {
                                tvMaxtime.setText(endTime);

                                orderIsOffset = false;
                            }
                        }
                    });

                    //一分钟刷新一次
                    sleep(1000 * 60);
                }
            } catch (Exception e) {
            }
        }
    }
}
