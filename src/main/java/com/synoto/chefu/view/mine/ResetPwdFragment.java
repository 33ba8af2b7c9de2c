/*
 * A fragment screen that resets a password by phone verification code. The send-code button checks
 * the phone, starts a 60-second countdown and asks for a code. The commit button checks the phone,
 * the code and the new password's length, then calls updatePwd. Network replies arrive through
 * NetUtil.HttpCallback and are shown as toasts via showNotify. The countdown runs by showGetCode
 * re-posting itself every second against the static lastGetCodeTime. A reply code of 1 closes the
 * host activity.
 */
package com.synoto.chefu.view.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.http.CFHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdFragment extends Fragment {
    private View rootView;

    public ResetPwdFragment() {}

    private EditText etPhone;
    private EditText etCode;
    private Button btnSendcode;
    private EditText etOldpwd;
    private ImageButton btnOldpwdEye;
    private EditText etPwd;
    private ImageButton btnPwdEye;
    private Button btnCommit;
    /**
     * Whether the new-password field is masked. It starts true, flips on each tap of btnPwdEye and
     * is applied only to etPwd.
     */
    private boolean isHide = true;

    public static ResetPwdFragment newInstance(String param1, String param2) {
        return new ResetPwdFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, because the FragmentManager adds
        // a fragment's view itself.
        rootView = inflater.inflate(R.layout.fragment_resetpwd, container, false);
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
    private void initView(){
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        btnSendcode = (Button) rootView.findViewById(R.id.btn_sendcode);
        etOldpwd = (EditText) rootView.findViewById(R.id.et_oldpwd);
        btnOldpwdEye = (ImageButton) rootView.findViewById(R.id.btn_oldpwd_eye);
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        btnPwdEye = (ImageButton) rootView.findViewById(R.id.btn_pwd_eye);
        btnCommit = (Button) rootView.findViewById(R.id.btn_commit);
    }
    private void initListener(){
        btnSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                // An empty phone stops here with a toast, so no countdown starts and no request is
                // sent.
                if (TextUtils.isEmpty(phone)) {
                    NotifyUtil.toast(getContext(),"请输入手机号");
                }else {
                    // The time is recorded before the request goes out, so the 60-second window
                    // counts from the tap whatever the server replies.
                    lastGetCodeTime = System.currentTimeMillis();
                    v.setEnabled(false);
                    // The first countdown tick runs one second later, and showGetCode keeps
                    // re-posting itself from then until the window ends.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGetCode();
                        }
                    },1000);
                    // The reply's "msg" is shown as it is. A body that is not JSON, or that lacks
                    // "msg", falls to the catch, which shows a generic error and logs the raw
                    // body. The countdown keeps running in both cases.
                    CFHttp.getApi().getMobileCode(3, etPhone.getText().toString(), new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int code, String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                showNotify(json.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showNotify("请求服务器错误");
                                CLog.e("csl_test_code","收到请求验证码:"+result);
                            }
                        }
                    });
                }
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                // The checks run in the order phone, code, password, and the first one that fails
                // shows its toast so nothing is sent.
                if (TextUtils.isEmpty(phone)) {
                    showNotify("请输入手机号");
                }else {
                    String code = etCode.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        showNotify("请输入验证码");
                    }else {
                        String pwd = etPwd.getText().toString();
                        // Passwords shorter than six characters are refused: "12345" (length 5)
                        // shows the toast, while "123456" passes.
                        if (TextUtils.isEmpty(pwd)||pwd.length()<6) {
                            showNotify("密码至少6位");
                        }else {
                            // Only the phone, the new password and the verification code are sent.
                            CFHttp.getApi().updatePwd(phone, pwd, code, 2, new NetUtil.HttpCallback() {
                                @Override
                                public void onHttpResult(int code, String result) {
                                    CLog.d("修改密码成功:"+result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Code 0 shows the server's own message, and code 1 toasts
                                        // success and closes the host activity. Any other code is
                                        // ignored silently, and a body that is not JSON is only
                                        // printed.
                                        switch (jsonObject.getInt("code")) {
                                            case 0:
                                                showNotify(jsonObject.getString("msg"));
                                                break;
                                            case 1:
                                                showNotify("修改成功");
                                                getActivity().finish();
                                                break;
                                            default:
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
        btnPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHide = !isHide;
                // Each tap switches between plain text (HideReturnsTransformationMethod) and dots
                // (PasswordTransformationMethod).
                if (!isHide) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Applies the current isHide state when the view is built, so a recreated view matches the
        // retained flag. On first creation this masks the field.
        if (!isHide) {
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    /**
     * Static, so the countdown start outlives any one instance of this fragment within the
     * process. Zero means no code has been requested yet.
     */
    public static long lastGetCodeTime = 0;
    /**
     * Toasts are posted through runOnUiThread, so the network callbacks can call this whichever
     * thread they run on.
     */
    private void showNotify(final String msg){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotifyUtil.toast(getActivity(), msg);
            }
        });
    }
    private void showGetCode(){
        try {
            // Milliseconds since the last send. For example, 12,400 ms gives 12,400 / 1000 = 12
            // whole seconds, so the label shows 60 − 12 = 48 and another tick is posted.
            long offsetTime = System.currentTimeMillis()-lastGetCodeTime;
            if (offsetTime<60*1000) {
                btnSendcode.setText((60-(int)(offsetTime/1000))+"秒后重发");
                btnSendcode.setEnabled(false);
                btnSendcode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGetCode();
                    }
                }, 1000);
            }else {
                // Once 60 seconds have passed, the label and enabled state are restored and the
                // self-posting stops.
                btnSendcode.setText("发送验证码");
                btnSendcode.setEnabled(true);
            }
        }catch (Exception e){}
    }
}
