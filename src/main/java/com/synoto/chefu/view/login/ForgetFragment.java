/*
 * Lets the user reset a password with a phone number, a verification code requested for that
 * phone, and a new password. initView looks up the fields and initListener wires them. Each text
 * watcher clears its field's error once the input would pass the reset button's checks. The
 * send-code button requests a code and starts a 60-second countdown driven by the static
 * lastGetCodeTime. The reset button checks phone, code and password in that order before calling
 * updatePwd, and server replies appear as toasts through showNotify. A successful reset posts
 * LoginActivity.SwitchPageEvent(0) on the default EventBus.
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

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.view.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetFragment extends Fragment {
    private View rootView;
    private TextInputLayout tlPhone;
    private EditText etPhone;
    private TextInputLayout tlCode;
    private EditText etCode;
    private Button btnSendcode;
    private TextInputLayout tlPassword;
    private EditText etPassword;
    private TextInputLayout tlRecommend;
    private Button btnForget;
    /**
     * Time in ms of the last code request; it is static, so all instances share it, and
     * showGetCode uses it to work out the remaining seconds.
     */
    public static long lastGetCodeTime = 0;

    public ForgetFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ForgetFragment.
     */
    public static ForgetFragment newInstance(String param1, String param2) {
        return new ForgetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_forget, container, false);
        // initListener needs the views that initView looks up, so initView must run first.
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

    private void initView() {
        tlPhone = (TextInputLayout) rootView.findViewById(R.id.tl_phone);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        tlCode = (TextInputLayout) rootView.findViewById(R.id.tl_code);
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        btnSendcode = (Button) rootView.findViewById(R.id.btn_sendcode);
        tlPassword = (TextInputLayout) rootView.findViewById(R.id.tl_password);
        etPassword = (EditText) rootView.findViewById(R.id.et_password);
        tlRecommend = (TextInputLayout) rootView.findViewById(R.id.tl_recommend);
        btnForget = (Button) rootView.findViewById(R.id.btn_forget);
    }


    private void initListener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error clears as soon as the field is non-empty, matching the empty check on
                // the buttons.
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
                // The password error clears only at 6 or more characters, the same minimum the
                // reset button enforces.
                if (s.toString().length() >= 6) {
                    tlPassword.setErrorEnabled(false);
                }
            }
        });
        btnSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    tlPhone.setError("请输入手机号");
                    tlPhone.setErrorEnabled(true);
                } else {
                    // The timestamp is taken before the request, so the countdown runs from the
                    // tap.
                    lastGetCodeTime = System.currentTimeMillis();
                    // The button is disabled at once; after 1 s showGetCode takes over and keeps
                    // it disabled until 60 s have passed.
                    v.setEnabled(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGetCode();
                        }
                    }, 1000);
                    // The request uses the field's current text. The reply's msg is toasted
                    // whatever the outcome, and a reply that is not JSON toasts a generic error
                    // and logs the raw text.
                    CFHttp.getApi().getMobileCode(4, etPhone.getText().toString(), new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int code, String result) {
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

        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    tlPhone.setError("请输入手机号");
                    tlPhone.setErrorEnabled(true);
                } else {
                    String code = etCode.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        tlCode.setError("请输入验证码");
                        tlCode.setErrorEnabled(true);

                    } else {
                        String pwd = etPassword.getText().toString();
                        // Checks stop at the first failing field, in this order: phone, code, then
                        // a password of at least 6 characters.
                        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                            tlPassword.setError("密码至少6位");
                            tlPassword.setErrorEnabled(true);
                            return;
                        } else {
                            // Inside the callback, code is the callback's int parameter and hides
                            // the entered code; the switch reads the code field of the JSON reply
                            // instead.
                            CFHttp.getApi().updatePwd(phone, pwd, code, 1, new NetUtil.HttpCallback() {
                                @Override
                                public void onHttpResult(int code, String result) {
                                    CLog.d("修改密码成功:" + result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // 0 shows the server's msg, and 1 toasts success and asks
                                        // LoginActivity through EventBus to switch to page 0.
                                        // Other values and unparsable replies show nothing.
                                        switch (jsonObject.getInt("code")) {
                                            case 0:
                                                ForgetFragment.this.showNotify(jsonObject.getString("msg"));
                                                break;
                                            case 1:
                                                ForgetFragment.this.showNotify("修改成功");
                                                EventBus.getDefault().post(new LoginActivity.SwitchPageEvent(0));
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
        });
    }

    /**
     * 提示消息，UI线程
     */
    private void showNotify(final String msg) {
        // Posting to the UI thread lets HTTP callbacks call this directly.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotifyUtil.toast(getActivity(), msg);
            }
        });
    }

    /**
     * Updates the send-code button once a second. For example, 12,300 ms after the request it
     * shows 60 - 12 = 48 秒后重发 and reposts itself. From 60,000 ms on, it restores the label and
     * enables the button, which ends the loop.
     */
    private void showGetCode() {
        try {
            long offsetTime = System.currentTimeMillis() - lastGetCodeTime;
            if (offsetTime < 1000 * 60) {
                btnSendcode.setText(60 - (int) (offsetTime / 1000) + "秒后重发");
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
