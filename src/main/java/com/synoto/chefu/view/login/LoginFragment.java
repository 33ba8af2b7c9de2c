/*
 * Runs the login form. onCreateView inflates it, binds the fields and buttons, then wires the
 * listeners. The login button checks both fields and posts a LoginEvent with phone and password on
 * the default EventBus. The QQ and WeChat buttons post a LoginEvent with only a login type, and
 * register and forgot-password post a SwitchPageEvent with a page number. Two text watchers clear
 * each field's error once it holds text. Nothing here makes a network call.
 */
package com.synoto.chefu.view.login;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.view.LoginActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面: phone and password, plus the QQ and WeChat buttons. The login itself runs in
 * LoginActivity, which receives the LoginEvent posted here.
 */
public class LoginFragment extends Fragment {
    private View rootView;

    private EditText etPhone,   //电话输入框
            etPassword;         //密码输入框
    /**
     * These wrap the two EditTexts and hold their error messages; the watchers and the login
     * button switch the errors on and off.
     */
    private TextInputLayout tlPhone, tlPassword;
    private Button btnLogin;    //登录按钮
    private TextView btnRegist, //快速注册
            btnForget;          //忘记密码
    private Button btnQq, btnWx;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // initView must run before initListener, which attaches listeners to the fields that
        // initView fills.
        initView();
        initListener();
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

    //初始化视图
    private void initView() {
        tlPhone = (TextInputLayout) rootView.findViewById(R.id.tl_phone);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        tlPassword = (TextInputLayout) rootView.findViewById(R.id.tl_password);
        etPassword = (EditText) rootView.findViewById(R.id.et_password);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        btnRegist = (TextView) rootView.findViewById(R.id.btn_regist);
        btnForget = (TextView) rootView.findViewById(R.id.btn_forget);
        btnQq = (Button) rootView.findViewById(R.id.btn_qq);
        btnWx = (Button) rootView.findViewById(R.id.btn_wx);
    }

    //初始化监听器
    private void initListener() {
        // Only afterTextChanged acts. The other two methods are required by TextWatcher and left
        // empty.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even one character, hides the phone error. Deleting back to
                // empty does not bring it back; only the next login click does.
                if (s.toString().length() > 0) {
                    tlPhone.setErrorEnabled(false);
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone field, applied to the password error.
                if (s.toString().length() > 0) {
                    tlPassword.setErrorEnabled(false);
                }
            }
        });

        //手机号登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone first, then password. An empty field stops here, before any request.
                String phone = etPhone.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length. A phone made of spaces
                // passes and is posted as typed, and no format check is made here.
                if (TextUtils.isEmpty(phone)) {
                    tlPhone.setError("请输入手机号");
                    // The message is set before the error is enabled, so the layout shows this
                    // text.
                    tlPhone.setErrorEnabled(true);
                    NotifyUtil.toast(getActivity(), "请输入手机号");
                    return;
                }
                // Read only after the phone check passes, so with both fields empty only the phone
                // error and toast appear.
                String pwd = etPassword.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    tlPassword.setError("请输入密码");
                    tlPassword.setErrorEnabled(true);
                    NotifyUtil.toast(getActivity(), "请输入密码");
                    return;
                }
                // A new event for each click. Its fields are plain assignments, so the typed phone
                // and password travel unchanged.
                LoginEvent event = new LoginEvent();
                event.eventType = LoginEvent.LOGIN_PHONE;
                event.phone = phone;
                event.pwd = pwd;
                // The handler ends after posting. Nothing here disables the button, so each click
                // posts another event.
                EventBus.getDefault().post(event);
            }
        });

        //注册: tab 1
        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number is the event's only data.
                EventBus.getDefault().post(new LoginActivity.SwitchPageEvent(1));
            }
        });

        //忘记密码: tab 2, which LoginActivity adds on demand
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LoginActivity.SwitchPageEvent(2));
            }
        });

        //QQ登录
        btnQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only eventType is set, so phone and pwd keep whatever LoginEvent gives them by
                // default.
                LoginEvent event = new LoginEvent();
                event.eventType = LoginEvent.LOGIN_QQ;
                EventBus.getDefault().post(event);
            }
        });

        //微信登录
        btnWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built like the QQ event; only the type, LOGIN_WX, differs.
                LoginEvent event = new LoginEvent();
                event.eventType = LoginEvent.LOGIN_WX;
                EventBus.getDefault().post(event);
            }
        });
    }

}
