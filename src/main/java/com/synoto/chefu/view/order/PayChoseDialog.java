/*
 * Bottom sheet for paying one order: it restores the OrderInfo from its arguments, shows the total
 * and the user's points, and collects a points amount, an optional voucher and one of three
 * payment checkboxes. The commit button sends these choices to CFHttp's pay call. The reply
 * carries a payment payload, which a background thread hands to PayTask, payForWX or
 * CcbPayPlatform according to the chosen type. PayTask results, and empty payloads, come back
 * through payHandler, which turns the result status into a toast, an optional dismiss and a call
 * on the OnPayListener. jhListener calls that listener directly. selectVoucher is set by
 * showVoucherDialog and read when paying.
 */
package com.synoto.chefu.view.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.dortafen.util.CLog;
import com.google.gson.Gson;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.WXAPIUtil;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.bean.VoucherInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.CheFuApi;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.http.callback.PayListener;
import com.synoto.chefu.view.base.BottomDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式和优惠券
 */
public class PayChoseDialog extends BottomDialog {
    private View btnBack;
    private Button btnCommit;
    private TextView tvAmount;
    private CheckBox cbUsecoin;
    private EditText etUsecoin;
    private CheckBox cbUsecoupons;
    private View btnChosevoucher;
    private TextView tvRatiocny;

    private CheckBox cbPayWx;
    private CheckBox cbPayAlpay;
    private CheckBox cbPayJh;

    private TextView tvTitle;
    private RadioGroup rgChoses;

    private OrderInfo orderInfo;
    private VoucherInfo selectVoucher;

    public PayChoseDialog() {
    }

    /**
     * Callback for the host. onPaySuccess fires for statuses 9000 and 8000 and for a jhListener
     * success. onPayFail fires for every other outcome handled in this class.
     */
    public interface OnPayListener {
        void onPaySuccess(); //支付成功

        void onPayFail();//支付失败
    }

    /**
     * May stay null; every call site checks it before use.
     */
    OnPayListener payListener;

    public OnPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(OnPayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Serialises the order to JSON with Gson. onCreateView parses it back, so the fragment works
     * on its own copy, not the caller's object.
     */
    public static PayChoseDialog newInstance(OrderInfo order) {
        PayChoseDialog d = new PayChoseDialog();
        // Kept in the arguments, so a sheet the framework recreates still has its order.
        Bundle args = new Bundle();
        args.putString(ARG_ORDER, new Gson().toJson(order));
        d.setArguments(args);
        return d;
    }

    private static final String ARG_ORDER = "order";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parsed first because initData, the listeners and beginPay all read orderInfo.
        orderInfo = new Gson().fromJson(getArguments().getString(ARG_ORDER), OrderInfo.class);
        View dialogView = inflater.inflate(R.layout.fragment_pay, container, false);
        initView(dialogView);
        initListener();
        initData();
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialogView;
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayChoseDialog.this.dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginPay();
            }
        });
        btnChosevoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoucherDialog();
            }
        });
        // Checking the box without a chosen voucher opens the picker. Unchecking keeps
        // selectVoucher, but beginPay then sends no code.
        cbUsecoupons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && selectVoucher == null) {
                    showVoucherDialog();
                }
            }
        });
        // The three payment boxes act as radio buttons: checking one unchecks the other two. Those
        // unchecks fire the other listeners with isChecked false, which do nothing, so there is no
        // loop. All three can still end up unchecked, which beginPay rejects.
        cbPayAlpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbPayJh.setChecked(false);
                    cbPayWx.setChecked(false);
                }
            }
        });
        cbPayWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbPayJh.setChecked(false);
                    cbPayAlpay.setChecked(false);
                }
            }
        });
        cbPayJh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbPayAlpay.setChecked(false);
                    cbPayWx.setChecked(false);
                }
            }
        });
        etUsecoin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone decimal point, the start of a number like .5, is no number yet.
                if (!TextUtils.isEmpty(s.toString()) && !".".equals(s.toString()) && Double.parseDouble("" + s.toString()) / LoginListener.getUserinfo().getRatiocny() > orderInfo.getTotalAmount()) {
                    // Caps the points at the order total expressed in points. With a ratio of 100
                    // and a total of 50, typing 6000 gives 60 > 50, so the text is rewritten to 50
                    // × 100. That setText calls afterTextChanged again, and 5000 / 100 is not
                    // above 50, so the rewriting stops there.
                    etUsecoin.setText("" + orderInfo.getTotalAmount() * LoginListener.getUserinfo().getRatiocny());
                    NotifyUtil.toast(getContext(), "当前订单最多只需要" + (orderInfo.getTotalAmount() * LoginListener.getUserinfo().getRatiocny()) + "积分");
                }
            }
        });
        // Points are editable only while the box is checked; unchecking also clears the text.
        cbUsecoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etUsecoin.setEnabled(true);
                    etUsecoin.requestFocus();
                } else {
                    etUsecoin.setEnabled(false);
                    etUsecoin.setText("");
                }
            }
        });
    }

    /**
     * Opens PayVoucherDialog with the current choice so it can mark that choice. The callback
     * assigns selectVoucher before setChecked(true), so the cbUsecoupons listener sees a voucher
     * and does not reopen the picker. A null choice unchecks the box and restores its label.
     * onCancel leaves everything as it was.
     */
    private void showVoucherDialog() {
        PayVoucherDialog dialog = PayVoucherDialog.newInstance(orderInfo, selectVoucher);
        dialog.setPayListener(new PayVoucherDialog.OnChoseDialog() {
            @Override
            public void onChoseVoucher(VoucherInfo info) {
                selectVoucher = info;
                if (info != null) {
                    cbUsecoupons.setChecked(true);
                    cbUsecoupons.setText(info.getBatchname());
                } else {
                    cbUsecoupons.setChecked(false);
                    cbUsecoupons.setText("优惠券");
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void initView(View dialogView) {
        btnBack = dialogView.findViewById(R.id.btn_back);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);
        tvAmount = (TextView) dialogView.findViewById(R.id.tv_amount);
        cbUsecoin = (CheckBox) dialogView.findViewById(R.id.cb_usecoin);
        etUsecoin = (EditText) dialogView.findViewById(R.id.et_usecoin);
        cbUsecoupons = (CheckBox) dialogView.findViewById(R.id.cb_usecoupons);
        tvRatiocny = (TextView) dialogView.findViewById(R.id.tv_ratiocny);
        btnChosevoucher = dialogView.findViewById(R.id.btn_chosevoucher);

        cbPayWx = (CheckBox) dialogView.findViewById(R.id.cb_pay_wx);
        cbPayAlpay = (CheckBox) dialogView.findViewById(R.id.cb_pay_alpay);
        cbPayJh = (CheckBox) dialogView.findViewById(R.id.cb_pay_jh);
    }

    /**
     * Shows the order total, the user's points and the points-per-yuan ratio. The points and the
     * ratio come from LoginListener's current user.
     */
    private void initData() {
        tvAmount.setText("￥ " + orderInfo.getTotalAmount());
        etUsecoin.setHint("");
        tvRatiocny.setText("您当前可用" + LoginListener.getUserinfo().getIntegral() + "积分\n(" + LoginListener.getUserinfo().getRatiocny() + "积分可兑换1.0元)");
    }

    private void beginPay() {
        //开始支付
        String data = etUsecoin.getText().toString();
        // Empty text counts as zero, and any text that Double.parseDouble rejects also falls back
        // to zero. When cbUsecoin is unchecked, the text is ignored.
        if (TextUtils.isEmpty(data)) {
            data = "0";
        }
        double useCoin = 0;
        try {
            useCoin = cbUsecoin.isChecked() ? Double.parseDouble(data) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            useCoin = 0;
        }
        // If more than one box is checked, this order decides: cbPayAlpay gives 1, then cbPayWx 2,
        // then cbPayJh 3. With none checked, the user is told to choose and no request is made.
        int paytype = 0;
        if (cbPayAlpay.isChecked()) {
            paytype = 1;
        } else if (cbPayWx.isChecked()) {
            paytype = 2;
        } else if (cbPayJh.isChecked()) {
            paytype = 3;
        } else {
            NotifyUtil.toast(getContext(), "请选择支付方式");
            return;
        }
        // A final copy, because the anonymous Runnable below can capture only final locals.
        final int selectedPaytype = paytype;
        // The voucher code is sent only when a voucher is chosen and cbUsecoupons is checked;
        // otherwise an empty string is sent. The order total is sent as stored, not reduced here
        // by points or voucher.
        CFHttp.getApi().pay(orderInfo.getOrderID(), 0, selectVoucher == null || !cbUsecoupons.isChecked() ? "" : selectVoucher.getCode(), 1, paytype, useCoin, orderInfo.getTotalAmount(), new PayListener() {
            @Override
            public void onError(String msg) {
                NotifyUtil.toast(getActivity(), msg);
            }

            @Override
            public void onSuccess(String orderid, final String orderInfo) {
                // In this method, orderInfo is the String parameter holding the payment payload,
                // and it hides the field of the same name.
                CLog.d("开始支付成功:" + orderid + "->payData:" + orderInfo);
                if (orderInfo == null || "null".equals(orderInfo) || "".equals(orderInfo)) {
                    // 无需支付数据时直接按支付成功处理
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("resultStatus", "9000");
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                    return;
                }
                // The pay calls run on a new thread. PayTask.payV2 blocks until the user finishes,
                // so its result is posted to payHandler instead of being handled here.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        switch (selectedPaytype) {
                            case 1: {
                                PayTask alipay = new PayTask(PayChoseDialog.this.getActivity());
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                                break;
                            }
                            case 2:
                                CLog.d("调用微信参数:" + orderInfo);
                                // payForWX runs on this background thread, which is why it posts
                                // its toast with runOnUiThread.
                                payForWX(orderInfo);
                                break;
                            case 3: {
                                CLog.d("调用银行卡参数:" + orderInfo);
                                // Results come back through jhListener, not payHandler, so this
                                // path shows no toast and does not dismiss the sheet.
                                Platform ccbPayPlatform = new CcbPayPlatform.Builder()
                                        .setActivity(getActivity())
                                        .setListener(jhListener)
                                        .setParams(orderInfo)
                                        .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                                        .build();
                                ccbPayPlatform.pay();
                                break;
                            }
                        }
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }

    public static final int SDK_PAY_FLAG = 999;

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs the
     * dialog. Only SDK_PAY_FLAG messages are sent to it, each carrying a Map with a resultStatus
     * entry.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> map = ((Map<String, String>) msg.obj);
            String resultStatus = map.get("resultStatus");
            // 9000 and 8000 dismiss and report success. 4000 and 5000 dismiss and report failure.
            // 6001, 6002, 6004 and any other status report failure but leave the sheet open.
            switch (resultStatus) {
                case "9000":
                    NotifyUtil.toast(getContext(), "支付成功");
                    PayChoseDialog.this.dismiss();
                    if (payListener != null) {
                        payListener.onPaySuccess();
                    }
                    break;
                case "8000":
                    NotifyUtil.toast(getContext(), "支付结果正常处理");
                    PayChoseDialog.this.dismiss();
                    if (payListener != null) {
                        payListener.onPaySuccess();
                    }
                    break;
                case "4000":
                    NotifyUtil.toast(getContext(), "支付失败");
                    PayChoseDialog.this.dismiss();
                    if (payListener != null) {
                        payListener.onPayFail();
                    }
                    break;
                case "5000":
                    NotifyUtil.toast(getContext(), "订单重复请求");
                    PayChoseDialog.this.dismiss();
                    if (payListener != null) {
                        payListener.onPayFail();
                    }
                    break;
                case "6001":
                    NotifyUtil.toast(getContext(), "取消支付");
                    if (payListener != null) {
                        payListener.onPayFail();
                    }
                    break;
                case "6002":
                    NotifyUtil.toast(getContext(), "连接错误");
                    if (payListener != null) {
                        payListener.onPayFail();
                    }
                    break;
                case "6004":
                    NotifyUtil.toast(getContext(), "支付结果未知");
                    if (payListener != null) {
                        payListener.onPayFail();
                    }
                    break;
                default:
                    NotifyUtil.toast(getContext(), "支付错误");
                    if (payListener != null) {
                        payListener.onPayFail();
                    }
                    break;
            }
        }
    };

    /**
     * 调用微信支付
     */
    private void payForWX(String data) {
        // Returns before dismissing when the app is not installed, so the sheet stays open.
        if (!WXAPIUtil.getWXAPIUtil(getContext()).getApi().isWXAppInstalled()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotifyUtil.toast(getActivity(), "还未安装微信");
                }
            });
            return;
        }
        // The sheet is dismissed before the request is sent, and the payment outcome is not passed
        // to payListener here.
        PayChoseDialog.this.dismiss();
        try {
            // Missing keys become empty strings, and packageValue is fixed. A payload that is not
            // valid JSON is only logged, and no request is sent.
            JSONObject orderdata = new JSONObject(data);
            PayReq request = new PayReq();
            request.appId = orderdata.optString("appId", "");
            request.partnerId = orderdata.optString("partnerId", "");
            request.prepayId = orderdata.optString("prepayId", "");
            request.packageValue = "Sign=WXPay";
            request.nonceStr = orderdata.optString("nonceStr", "");
            request.timeStamp = orderdata.optString("timeStamp", "");
            request.sign = orderdata.optString("sign", "");
            WXAPIUtil.getWXAPIUtil(getContext()).getApi().sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the CcbPayPlatform outcome straight to payListener, without a toast or a dismiss.
     */
    private CcbPayResultListener jhListener = new CcbPayResultListener() {

        //支付成功
        @Override
        public void onSuccess(Map<String, String> success) {
            CLog.d("jhpay", "支付成功:" + success);
            if (payListener != null) {
                payListener.onPaySuccess();
            }
        }

        //支付失败
        @Override
        public void onFailed(String error) {
            CLog.d("jhpay", "支付失败:" + error);
            if (payListener != null) {
                payListener.onPayFail();
            }
        }
    };
}
