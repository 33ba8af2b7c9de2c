/*
 * Runs the phone registration screen: it validates the phone, verification code and password
 * fields, asks the server for a code, and submits the registration. The send-code button and the
 * `showGetCode` countdown share the static `lastGetCodeTime`, so a recreated view resumes the same
 * 60-second lockout. Server replies arrive through `NetUtil.HttpCallback` and are reported through
 * `showNotify`, which posts toasts to the UI thread. On a reply with code 1, the phone and
 * password are posted on the default EventBus as a `LoginEvent` of type `LOGIN_PHONE`. Any value
 * set through `setServerdata` is sent with the registration and shown as an error hint on the
 * phone field.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.view.mine.WebMsgActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegistFragment extends Fragment {

    /**
     * Sent as the last string argument of `registUser`; when it is non-empty, the phone field
     * shows a binding error once the view is created.
     */
    private String serverdata = "";

    public String getServerdata() {
        return serverdata;
    }

    /**
     * Callable before or after the view exists; `tlPhone` is null until `initView` runs, and
     * `onCreateView` then shows its own hint from the stored value.
     */
    public void setServerdata(String serverdata) {
        this.serverdata = serverdata;
        if (tlPhone != null) {
            tlPhone.setErrorEnabled(true);
            tlPhone.setError("请绑定手机号");
        }
    }

    public RegistFragment() {
        // Required empty public constructor
    }

    /**
     * 创建一个新的实例对象
     */
    public static RegistFragment newInstance(String param1, String param2) {
        return new RegistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_regist, container, false);
        // The views must be looked up before listeners are attached and before the countdown
        // touches `btnSendcode`.
        initView();
        initListener();
        // Restores the countdown label if a code was requested less than 60 seconds ago, even by
        // an earlier instance.
        showGetCode();
        if (!TextUtils.isEmpty(serverdata)) {
            tlPhone.setErrorEnabled(true);
            tlPhone.setError("请先绑定手机号");
        }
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

    private EditText etPhone,   //电话输入框
            etCode,             //验证码输入框
            etPassword,         //密码输入框
            etRecommend;         //推荐人输入框
    private TextInputLayout tlPhone, tlCode, tlPassword,tlRecommend;
    private Button
            btnSendcode,        //发送验证码按钮
            btnLogin;           //登录按钮
    private TextView btnUserweb;

    private CheckBox cbRegist;

    //初始化视图
    private void initView() {
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        btnSendcode = (Button) rootView.findViewById(R.id.btn_sendcode);
        etPassword = (EditText) rootView.findViewById(R.id.et_password);
        etRecommend = (EditText)rootView.findViewById(R.id.et_recommend);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        tlPhone = (TextInputLayout) rootView.findViewById(R.id.tl_phone);
        tlCode = (TextInputLayout) rootView.findViewById(R.id.tl_code);
        tlPassword = (TextInputLayout) rootView.findViewById(R.id.tl_password);
        tlRecommend = (TextInputLayout)rootView.findViewById(R.id.tl_recommend);
        btnUserweb = (TextView)rootView.findViewById(R.id.btn_userweb);
        cbRegist = (CheckBox)rootView.findViewById(R.id.cb_regist);
    }

    //初始化监听器
    private void initListener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Typing anything clears the phone error, including the binding hint set from
            // `serverdata`.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    tlPhone.setErrorEnabled(false);
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    tlCode.setErrorEnabled(false);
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
                // The error only clears at 6 or more characters, matching the minimum the register
                // button checks.
                if (s.toString().length() >= 6) {
                    tlPassword.setErrorEnabled(false);
                }
            }
        });

        //获取验证码
        btnSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String phone = etPhone.getText().toString();
                // An empty phone number stops the request, so no countdown starts.
                if (TextUtils.isEmpty(phone)) {
                    tlPhone.setError("请输入手机号");
                    tlPhone.setErrorEnabled(true);
                } else {
                    // Recording the time first lets `showGetCode` derive the remaining seconds;
                    // the button is disabled at once, and the first countdown tick runs one second
                    // later.
                    lastGetCodeTime = System.currentTimeMillis();
                    v.setEnabled(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGetCode();
                        }
                    }, 1000);
                    // The phone text is read again here, not taken from `phone`. The server's
                    // `msg` is shown whatever `resultCode` is; a reply that is not JSON, or lacks
                    // `msg`, gets a generic error toast.
                    CFHttp.getApi().getMobileCode(2, etPhone.getText().toString(), new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int resultCode, String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                showNotify(json.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showNotify("请求服务器错误");
                                CLog.e("csl_test_code", "收到请求验证码:" + result);
                            }
                        }
                    });
                }

            }
        });

        //注册
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否同意用户协议
                if (!cbRegist.isChecked()) {
                    // The checks run in order: agreement, phone, code, then password. Only the
                    // first failing one shows a message, and nothing is sent until all pass.
                    showNotify("同意用户协议后才可注册");
                } else {
                    //是否输入手机号
                    final String phone = etPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        tlPhone.setError("请输入手机号");
                        tlPhone.setErrorEnabled(true);
                    } else {
                        //判断是否输入验证码
                        final String code = etCode.getText().toString();
                        if (TextUtils.isEmpty(code)) {
                            tlCode.setError("请输入验证码");
                            tlCode.setErrorEnabled(true);
                        } else {
                            final String pwd = etPassword.getText().toString();
                            // The same 6-character minimum is enforced by the password watcher
                            // when it clears the error.
                            if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                                tlPassword.setError("密码至少6位");
                                tlPassword.setErrorEnabled(true);
                            } else {
                                //调用注册接口
                                CFHttp.getApi().registUser(2,"",pwd, phone, code, etRecommend.getText().toString(), serverdata,new NetUtil.HttpCallback() {
                                    // The referral text may be empty and is passed as typed;
                                    // `serverdata` goes along unchanged.
                                    @Override
                                    public void onHttpResult(int resultCode, String result) {
                                        CLog.d("csl_注册成功:" + result);
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // Code 1 is success and code 0 shows the server
                                            // message. Any other code, or a reply that fails to
                                            // parse, gives the user no feedback.
                                            switch (jsonObject.getInt("code")) {
                                                case 1: {
                                                    showNotify("注册成功");
                                                    // `phone` and `pwd` are final locals captured from
                                                    // the click, so the event carries exactly the values
                                                    // that were submitted.
                                                    LoginEvent event = new LoginEvent();
                                                    event.eventType = LoginEvent.LOGIN_PHONE;
                                                    event.phone = phone;
                                                    event.pwd =pwd;
                                                    EventBus.getDefault().post(event);
                                                }
                                                break;
                                                case 0:
                                                    showNotify(jsonObject.getString("msg"));
                                                    break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        //用户协议
        btnUserweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user agreement page in `WebMsgActivity`, titled with the agreement
                // label.
                WebMsgActivity.startWeb(getActivity(), "用户协议", "http://api.app.example/Agreement/AgreeMentIndex",null);
            }
        });
    }

    //显示提示消息
    private void showNotify(final String msg) {
        // The UI-thread post lets the HTTP callbacks call this. Any exception, such as
        // `getActivity()` returning null after detach, is swallowed and the toast is dropped.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotifyUtil.toast(getActivity(), msg);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Static, so it is shared by every instance and lives as long as the process; 0 means no code
     * has been requested.
     */
    public static long lastGetCodeTime = 0;

    /**
     * Reschedules itself every second while inside the 60-second window, then re-enables the
     * button. The catch also ends the loop quietly if the view is gone.
     */
    private void showGetCode() {
        try {
            long offsetTime = System.currentTimeMillis() - lastGetCodeTime;
            if (offsetTime < 60 * 1000) {
                // Example: 12,500 ms after the request, offsetTime / 1000 is 12, so the label
                // reads 48 followed by the resend text.
                btnSendcode.setText((60 - (int) (offsetTime / 1000)) + "秒后重发");
                btnSendcode.setEnabled(false);
                btnSendcode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGetCode();
                    }
                }, 1000);
            } else {
                btnSendcode.setText("发送验证码");
                btnSendcode.setEnabled(true);
            }
        } catch (Exception e) {
        }
    }

}
