/*
 * Lets the user pick a cancel reason for one order and sends it to the server. onCreateView reads
 * orderID from the arguments, resolves the listener, and wires the back button to dismiss and the
 * commit button to cancelOrder. cancelOrder maps the checked radio button to a reason number from
 * 1 to 6 and posts it with the order id. A reply with HTTP 200 and Code 0 in its JSON closes the
 * sheet and calls onCancelSuccess; any other JSON reply shows a toast with the server's msg and
 * keeps the sheet open.
 */
package com.synoto.chefu.view.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.view.base.BottomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet asking why an order is cancelled. newInstance keeps orderID in the fragment
 * arguments. The listener cannot be kept there, so a sheet the framework recreates tells its
 * activity instead, when the activity is a listener.
 */
public class OrderCancelDialog extends BottomDialog {
    private ImageView btnBack;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioGroup rgChoses;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private RadioButton rb6;
    private Button btnCommit;
    private OnCancelOrderListener onCancelOrderListener;

    /**
     * Filled from the arguments in each onCreateView, so it survives the fragment being recreated.
     */
    private long orderID;

    /**
     * Must be used instead of the constructor: without the arguments bundle, getArguments returns
     * null and onCreateView throws.
     */
    public static OrderCancelDialog newInstance(long orderID, OnCancelOrderListener onCancelOrderListener) {
        OrderCancelDialog dialog = new OrderCancelDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_ORDERID, orderID);
        dialog.setArguments(args);
        dialog.onCancelOrderListener = onCancelOrderListener;
        return dialog;
    }

    private static final String ARG_ORDERID = "orderID";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderID = getArguments().getLong(ARG_ORDERID);
        // A listener passed to newInstance wins; the activity is used only when there is none.
        if (onCancelOrderListener == null && getActivity() instanceof OnCancelOrderListener) {
            onCancelOrderListener = (OnCancelOrderListener) getActivity();
        }
        View rootView = inflater.inflate(R.layout.dialog_order_cancel, container, false);
        initView(rootView);
        initListener();
        initData();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题，需要放在setContentView前面
        return rootView;
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderCancelDialog.this.dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
    }

    private void initView(View rootView) {
        btnBack = (ImageView) rootView.findViewById(R.id.btn_back);
        rb1 = (RadioButton) rootView.findViewById(R.id.rb_1);
        rb6 = (RadioButton) rootView.findViewById(R.id.rb_6);
        rb2 = (RadioButton) rootView.findViewById(R.id.rb_2);
        rb3 = (RadioButton) rootView.findViewById(R.id.rb_3);
        rb4 = (RadioButton) rootView.findViewById(R.id.rb_4);
        rb5 = (RadioButton) rootView.findViewById(R.id.rb_5);
        btnCommit = (Button) rootView.findViewById(R.id.btn_commit);
        rgChoses = (RadioGroup) rootView.findViewById(R.id.rg_choses);

    }

    private void initData() {

    }

    private void cancelOrder() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no case, so
        // the reason stays 6; checking rb_3, for example, sends 3.
        int cancelType = 6;
        switch (rgChoses.getCheckedRadioButtonId()) {
            case R.id.rb_1:
                cancelType = 1;
                break;
            case R.id.rb_2:
                cancelType = 2;
                break;
            case R.id.rb_3:
                cancelType = 3;
                break;
            case R.id.rb_4:
                cancelType = 4;
                break;
            case R.id.rb_5:
                cancelType = 5;
                break;
            case R.id.rb_6:
                cancelType = 6;
                break;
        }
        // The order id, the fixed value 8 and the reason number are sent together; the result
        // arrives in the callback below.
        CFHttp.getApi().cancelOrder(orderID, 8, cancelType, new NetUtil.HttpCallback() {
            @Override
            public void onHttpResult(int code, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Both checks are needed: the HTTP code and the Code field of the body. optInt
                    // returns 0 when Code is absent, so a 200 reply without that field also counts
                    // as success.
                    if (code == 200 && json.optInt("Code") == 0) {
                        NotifyUtil.toast(getActivity(), "取消成功");
                        // The sheet is dismissed before the listener runs, so the listener's
                        // refresh happens with the sheet already closing.
                        dismiss();
                        if (onCancelOrderListener != null) {
                            onCancelOrderListener.onCancelSuccess();
                        }
                    } else {
                        NotifyUtil.toast(getActivity(), "取消订单失败\n" + json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged: no toast appears and the sheet
                    // stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Package-private, so only classes in this package, such as OrderAdapter and its activity, can
     * listen for a successful cancel.
     */
    interface OnCancelOrderListener {
        void onCancelSuccess();
    }
}
