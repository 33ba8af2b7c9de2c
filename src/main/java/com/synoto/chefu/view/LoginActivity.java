/*
 * Hosts the sign-in screen: a tab bar swaps three fragments inside fl_login, and EventBus events
 * start phone, QQ or WeChat login. On creation a stored non-empty token is first checked with
 * getUserInfo so the form can be skipped. Each server login call passes a LoginListener with the
 * same handling: success opens MainActivity and finishes this screen, and failure toasts and hides
 * the progress dialog on the UI thread. A reply that needs registration moves its data to the
 * registration tab. The activity is registered with EventBus from onCreate to onDestroy.
 */
package com.synoto.chefu.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.WXLoginEvent;
import com.synoto.chefu.config.LoginConfig;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.login.ForgetFragment;
import com.synoto.chefu.view.login.LoginEvent;
import com.synoto.chefu.view.login.LoginFragment;
import com.synoto.chefu.view.login.RegistFragment;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private TabLayout tlTbLayout;
    private FrameLayout flLogin;

    private LoginFragment fragmentLogin;
    private RegistFragment fragmentRegist;
    private ForgetFragment fragmentForget;
    private ImageButton btnClose;

    /**
     * mTencent is created in onCreate and serves both the QQ login call and the later profile
     * request; api is the WeChat handle set by regToWX.
     */
    private Tencent mTencent;
    private IWXAPI api;

    /**
     * Creates the WeChat handle and registers the app id with it; this must run before EventLogin
     * handles LOGIN_WX, which calls api.isWXAppInstalled.
     */
    private void regToWX() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // The fragments are created once per activity and reused, so switchPage puts back the same
        // objects and the registration fragment keeps data set by registForData.
        fragmentLogin = new LoginFragment();
        fragmentRegist = new RegistFragment();
        fragmentForget = new ForgetFragment();
        initView();
        regToWX();
        // Registration comes after initView and regToWX, so the handlers, which touch tlTbLayout
        // and api, only run once both are set.
        EventBus.getDefault().register(this);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The login page is shown first; the tab listener is attached further down, so this
        // initial switch does not go through it.
        switchPage(fragmentLogin);
        // A non-empty saved token starts auto-login, with the progress dialog shown while the
        // server checks the token.
        final String oldToken = LoginConfig.getLoginParams(this).getLoginToken();
        CLog.d("上一次token存在:" + !TextUtils.isEmpty(oldToken));
        if (!TextUtils.isEmpty(oldToken)) {
            NotifyUtil.showProgress(this);
            CFHttp.getApi().getUserInfo(oldToken, new LoginListener(this) {

                @Override
                public void onLoginSuccess() {
                    NotifyUtil.hideProgress();
                    CLog.d("自动登录成功");
                    // The token that worked is stored again in LoginConfig and copied onto
                    // LoginListener's user info before MainActivity starts.
                    LoginConfig.getLoginParams(LoginActivity.this).setLoginToken(oldToken);
                    LoginListener.getUserinfo().setToken(oldToken);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onLoginFail() {
                    CLog.d("自动登录失败");
                    // Toast and dialog changes are posted with runOnUiThread so they run on the
                    // main thread whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NotifyUtil.toast(LoginActivity.this, "登录错误");
                            NotifyUtil.hideProgress();
                        }
                    });
                }

                @Override
                public void onNeedRegist(String data) {
                    // The server accepted the credentials but needs registration in this app;
                    // registForData hands the server data to the registration tab.
                    registForData(data);
                }
            });
        }
        tlTbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions map to pages as 0 login, 1 registration, 2 recovery; any other
                // position leaves the current page in place.
                switch (tab.getPosition()) {
                    case 0:
                        switchPage(fragmentLogin);
                        break;
                    case 1:
                        switchPage(fragmentRegist);
                        break;
                    case 2:
                        switchPage(fragmentForget);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Looks up views from activity_login, so it must run after setContentView and before
     * tlTbLayout or btnClose are used.
     */
    private void initView() {
        tlTbLayout = (TabLayout) findViewById(R.id.tl_tbLayout);
        flLogin = (FrameLayout) findViewById(R.id.fl_login);
        btnClose = (ImageButton) findViewById(R.id.btn_close);
    }

    /**
     * Receives LoginEvent on the main thread and starts the login flow named by eventType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventLogin(LoginEvent event) {
        //处理登录消息
        switch (event.eventType) {
            case LoginEvent.LOGIN_QQ:
                NotifyUtil.showProgress(this);
                // The QQ result returns through onActivityResult, which hands it to loginListener;
                // the progress dialog stays up until that listener finishes or fails.
                mTencent.login(this, "all", loginListener, true);
                break;
            case LoginEvent.LOGIN_WX:
                // The progress dialog is shown only when WeChat is installed. The authorisation
                // result is handled in EventWXLogin as a WXLoginEvent carrying the access token and
                // openid.
                if (api.isWXAppInstalled()) {
                    NotifyUtil.showProgress(this);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                } else {
                    NotifyUtil.toast(this, "您还未安装微信");
                }
                CLog.d("调用微信登录");
                break;
            case LoginEvent.LOGIN_PHONE:
                // Selecting tab 0 first makes the login page visible while the phone request runs.
                tlTbLayout.getTabAt(0).select();
                loginForPhone(event.phone, event.pwd);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any progress dialog still showing when the screen comes back to the front, such as
        // after returning from the QQ or WeChat app.
        NotifyUtil.hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventForget(SwitchPageEvent event) {
        switch (event.page) {
            case 2:
                if (tlTbLayout.getTabCount() < 3) {
                    TabLayout.Tab t = tlTbLayout.newTab().setText("忘记密码");
                    tlTbLayout.addTab(t);
                }
                break;
        }
        tlTbLayout.getTabAt(event.page).select();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventWXLogin(final WXLoginEvent event) {
        // A null event carries no token or openid, so only the error is shown.
        if (event == null) {
            NotifyUtil.toast(this, "登录错误");
            NotifyUtil.hideProgress();
        } else {
            // Two requests run in sequence: the WeChat profile is fetched with the access token
            // and openid, then the server login is called with type 3 (0 for phone, 2 for QQ)
            // using those values plus nickname and avatar.
            CFHttp.getWXApi().getUserInfo(event.getAccessToken(), event.getOpenid(), new NetUtil.HttpCallback() {
                @Override
                public void onHttpResult(int code, String result) {
                    CLog.d("微信获取个人信息:" + result);
                    try {
                        JSONObject loginResult = new JSONObject(result);
                        // A missing nickname or headimgurl key makes getString throw, and the
                        // catch below reports a login error instead of logging in.
                        String nickName = loginResult.getString("nickname");
                        String img = loginResult.getString("headimgurl");
                        CFHttp.getApi().login(3, "", "",
                                event.getOpenid(), event.getAccessToken(),
                                "", "", "" + nickName, "" + img, new LoginListener(LoginActivity.this) {
                                    @Override
                                    public void onLoginSuccess() {
                                        NotifyUtil.hideProgress();
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onLoginFail() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                NotifyUtil.toast(LoginActivity.this, "登录错误");
                                                NotifyUtil.hideProgress();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNeedRegist(String data) {
                                        registForData(data);
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NotifyUtil.toast(LoginActivity.this, "登录错误");
                                NotifyUtil.hideProgress();
                            }
                        });
                    }
                }
            });
            // This log runs as soon as the request is sent, before its result arrives.
            CLog.d("登录界面开始登录:" + event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so EventBus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends a phone and password login with type 0, leaving unused argument positions as empty
     * strings; it shows its own progress dialog.
     */
    public void loginForPhone(String phone, String pwd) {
        NotifyUtil.showProgress(this);
        CFHttp.getApi().login(0, "", pwd,
                "", "", phone, "", "", "", new LoginListener(this) {
                    @Override
                    public void onLoginSuccess() {
                        NotifyUtil.hideProgress();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onLoginFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NotifyUtil.toast(LoginActivity.this, "登录错误");
                                NotifyUtil.hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onNeedRegist(String data) {
                        registForData(data);
                    }
                });
    }

    /**
     * Unlike loginForPhone it shows no progress dialog and relies on the one shown when EventLogin
     * started QQ login.
     */
    public void loginForQQ(String openid, String token, String img, String nickname) {
        CFHttp.getApi().login(2, "", "",
                openid, token, "", "", "" + nickname, "" + img, new LoginListener(this) {

            @Override
            public void onLoginSuccess() {
                NotifyUtil.hideProgress();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoginFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotifyUtil.toast(LoginActivity.this, "登录错误");
                        NotifyUtil.hideProgress();
                    }
                });
            }

            @Override
            public void onNeedRegist(String data) {
                registForData(data);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CLog.d("activity result:" + data);
        // QQ登录相关的请求码
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Tencent parses the result and calls onComplete, onError or onCancel on
            // loginListener; other request codes go straight to the superclass.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a non-empty QQ authorisation result: it stores token, expiry and openid on mTencent,
     * then asks for the QQ profile and passes openid, token, avatar and nickname to loginForQQ.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("csl_test", "QQ登录:" + values.optString("openid", ""));
            // optString with empty defaults lets the profile request below still run if a key is
            // missing; the getString calls only guard setting the session.
            final String openid = values.optString("openid", "");
            final String accessToken = values.optString("access_token", "");
            try {
                String token = values.getString("access_token");
                String expires = values.getString("expires_in");
                String openId = values.getString("openid");
                // The session is set only when all three values are non-empty; a missing key
                // throws, is ignored, and leaves mTencent without a token.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                }
            } catch (Exception e) {
            }

            IUiListener listener = new IUiListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object response) {
                    String url = "";
                    String nickname = "";
                    JSONObject json = (JSONObject) response;
                    Log.e("csl_test", "获取QQ用户信息:" + response);
                    // Avatar and nickname are read only when the response has a figureurl key;
                    // otherwise both stay empty and loginForQQ still runs.
                    if (json.has("figureurl")) {
                        try {
                            url = json.getString("figureurl_qq_2");
                            nickname = json.optString("nickname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    loginForQQ(openid, accessToken, url, nickname);
                }

                @Override
                public void onError(UiError e) {
                }
            };
            // The profile request uses mTencent's QQToken, so it depends on the session set above.
            UserInfo mInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    };

    /**
     * Filters out null or empty responses with a toast and passes other responses to doComplete,
     * which subclasses override; errors and cancellation hide the progress dialog.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                NotifyUtil.toast(LoginActivity.this, "返回为空:登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSONObject, of length 0, counts as a failed login just as null does.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                NotifyUtil.toast(LoginActivity.this, "返回为空: 登录失败");
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            NotifyUtil.toast(LoginActivity.this, "登录失败");
            NotifyUtil.hideProgress();
        }

        @Override
        public void onCancel() {
            NotifyUtil.hideProgress();
        }
    }

    /**
     * Replaces whatever fragment fills fl_login with page; commit applies the change
     * asynchronously.
     */
    private void switchPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_login, page);
        fragmentTransaction.commit();
    }

    /**
     * 登录接口数据正确,但是还没有本app注册
     */
    private void registForData(final String data) {
        // It is reached from LoginListener callbacks, so the work is posted to the main thread;
        // the data is set on the registration fragment before tab 1 is selected to show it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotifyUtil.hideProgress();
                NotifyUtil.toast(LoginActivity.this, "请绑定手机号");
                fragmentRegist.setServerdata(data);
                tlTbLayout.getTabAt(1).select();
            }
        });

    }

    /**
     * Carries the tab index used by EventForget; 2 also creates the recovery tab when it is
     * missing.
     */
    public static class SwitchPageEvent {
        public int page = 0;

        public SwitchPageEvent(int page) {
            this.page = page;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling MainActivity is started, so both the back key and the
        // close button, which calls this, lead to the main screen.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
