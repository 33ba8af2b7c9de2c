/*
 * A screen where the user enters a plate number, owner name and phone, then submits a quote
 * request for one store. The store comes from a static field that setStoreInfo must fill before
 * the view is created, because setData and commit both read it. onCreateView finds the views, sets
 * up the listeners and shows the store's service phone. The plate field uses a custom keyboard
 * that is created on its first focus. The name and phone fields hide the system keyboard when they
 * lose focus. commit checks the fields, sends createOrder and shows the outcome as a toast.
 */
package com.synoto.chefu.view.store;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.KeyboardUtil;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.view.SuangUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InsureFragment extends Fragment {

    private View rootView;
    private ImageButton btnBack;
    private TextView btnEdit;
    private LinearLayout ll2;
    private EditText etCarid;
    private EditText etUser;
    private LinearLayout llCaraddr;
    private EditText etPhone;
    private Button btnCommit;
    private KeyboardView keyboardView;
    private KeyboardUtil keyboardUtil;
    /**
     * Static, so it is shared by every instance, and it stays null until setStoreInfo is called.
     * Tapping the phone label reads it at click time.
     */
    private  static StoreAllInfo storeInfo=null;
    private TextView tvPhone;

    public static StoreAllInfo getStoreInfo() {
        return storeInfo;
    }

    public static void setStoreInfo(StoreAllInfo storeInfo) {
        InsureFragment.storeInfo = storeInfo;
    }

    /**
     * Both arguments are ignored; the store is supplied only through setStoreInfo.
     */
    public static InsureFragment newInstance(String param1, String param2) {
        return new InsureFragment();
    }

    public InsureFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_baoxian, container, false);
        initView(rootView);
        initListener();
        setData();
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
    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        etCarid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On first focus this creates the helper bound to the plate field and the
                    // keyboard view, and hides the system input method once. Later focus events
                    // only show the custom keyboard again.
                    if(keyboardUtil==null){
                        keyboardUtil = new KeyboardUtil(getActivity(), etCarid, keyboardView);
                        keyboardUtil.hideSoftInputMethod();//隐藏系统输入法
                        keyboardUtil.showKeyboard();//展示自定义软键盘
                    }else{
                        keyboardUtil.showKeyboard();//展示自定义软键盘
                    }
                } else {
                    keyboardUtil.hideKeyboard();
                }

            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials the store's service number as text, using whatever storeInfo holds at the
                // moment of the click.
                SuangUtil.call(getContext(), storeInfo.getServicetel()+"");
            }
        });
        //Edit文本框失去焦点收起键盘
        View.OnFocusChangeListener etListener=new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        };
       etPhone.setOnFocusChangeListener(etListener);
        etUser.setOnFocusChangeListener(etListener);
    }

    public void commit(){
        String carid = etCarid.getText().toString();
        String username = etUser.getText().toString();
        String phone = etPhone.getText().toString();
        // Fields are checked in the order plate, name, phone, and the first empty one stops the
        // submit with its own toast. isEmpty checks only the length, so a lone space passes, and
        // there is no format check.
        if (TextUtils.isEmpty(carid)) {
            NotifyUtil.toast(getContext(), "请填写车牌号");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            NotifyUtil.toast(getContext(), "请填写车主姓名");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            NotifyUtil.toast(getContext(), "请填写手机号");
            return;
        }
        // Only the store id, name, phone and plate vary here; every other argument is a fixed
        // value sent as is.
        CFHttp.getApi().createOrder(0, "门店订单", storeInfo.getId(), ""+username, "" + phone, "", 1, 6, ""+carid, "", "", "", 0, null, new NetUtil.HttpCallback() {
            @Override
            public void onHttpResult(int code, String result) {
                CLog.d("csl_test_维修订单结果:" + result);
                try {
                    JSONObject data = new JSONObject(result);
                    // Only code 1 counts as success. Any other code shows the server's msg text.
                    // Both branches return, so the final toast is reached only when the result is
                    // not valid JSON.
                    if (data.optInt("code") == 1) {
                        NotifyUtil.toast(getActivity(), "询价成功, 请留意客服电话回访");
                        return;
                    } else {
                        NotifyUtil.toast(getActivity(), "询价失败:" + data.optString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NotifyUtil.toast(getActivity(), "询价失败, 数据解析出错");
            }
        });
    }

    public void setData() {
       // Needs storeInfo to be set; the label becomes a fixed prefix followed by the service
       // number.
       tvPhone.setText("电话报价: " + storeInfo.getServicetel());
    }

    private void initView(View rootView) {
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnEdit = (TextView) rootView.findViewById(R.id.btn_edit);
        ll2 = (LinearLayout) rootView.findViewById(R.id.ll2);
        etCarid = (EditText) rootView.findViewById(R.id.et_carid);
        etUser = (EditText) rootView.findViewById(R.id.et_user);
        llCaraddr = (LinearLayout) rootView.findViewById(R.id.ll_caraddr);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        btnCommit = (Button) rootView.findViewById(R.id.btn_commit);
        keyboardView = (KeyboardView) rootView.findViewById(R.id.keyboard_view);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
    }


}
