/*
 * Builds the account screen. onCreateView inflates the layout, binds the views and wires the
 * listeners. onResume redraws the header from LoginListener.getUserinfo each time the fragment
 * comes back. The check-in button sends a sign request through CFHttp and, when the reply's code
 * is 1, asks SuangUtil to refresh the user and then redraws the header. The twelve entry buttons
 * share entryListener, which maps each button id to an activity class after a login check.
 */
package com.synoto.chefu.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.net.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.mine.FavoriteActivity;
import com.synoto.chefu.view.mine.MineCoinActivity;
import com.synoto.chefu.view.mine.MsgActivity;
import com.synoto.chefu.view.mine.ResetPwdActivity;
import com.synoto.chefu.view.mine.ShareActivity;
import com.synoto.chefu.view.mine.TrackActivity;
import com.synoto.chefu.view.mine.UserInfoActivity;
import com.synoto.chefu.view.mine.VoucherActivity;
import com.synoto.chefu.view.mine.WebMsgActivity;
import com.synoto.chefu.view.mine.WithdrawalsActivity;
import com.synoto.chefu.view.order.OrderActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面: the user's name, avatar and coins (or a login button), the daily check-in, and one
 * entry to each of the account screens.
 */
public class MineFragment extends Fragment {
    /**
     * Set in onCreateView. initView and initListener look their views up inside it, so both must
     * run after inflation.
     */
    private View rootView;

    private ImageView ivUsericon;
    private LinearLayout llUser;
    private TextView tvNickname;
    private TextView tvCoin;
    private Button btnLogin;    //登录按钮, shown when nobody is logged in
    private Button btnSign;     //每日签到

    public MineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // initView must come first, because initListener calls setOnClickListener on the fields
        // that initView fills, and those are null before it runs.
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

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so a login, a rename or a new avatar shows on return.
        initData();
    }

    private void initView() {
        ivUsericon = (ImageView) rootView.findViewById(R.id.iv_usericon);
        llUser = (LinearLayout) rootView.findViewById(R.id.ll_user);
        tvNickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        tvCoin = (TextView) rootView.findViewById(R.id.tv_coin);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        btnSign = (Button) rootView.findViewById(R.id.btn_sign);
    }

    /**
     * Shows the cached user, or the login button when there is none.
     */
    private void initData() {
        // Read again on every call and never stored in the fragment, so refreshUser's later
        // initData call shows whatever getUserinfo returns by then.
        UserInfo user = LoginListener.getUserinfo();
        if (user == null) {
            llUser.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        } else {
            llUser.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(user.getHeadimg(), ivUsericon,
                    ImageLoaderConfig.getUserIconConfig(getContext()));
            // Adding to an empty string keeps null out of setText; a null nickname shows as the
            // text null.
            tvNickname.setText("" + user.getNickname());
            // For example, a user with 120 points shows 积分: 120.
            tvCoin.setText("积分: " + user.getIntegral());
        }
    }

    private void initListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign request goes out only when hasLogin returns true; otherwise this click
                // does nothing more.
                if (SuangUtil.hasLogin(getActivity())) {
                    userSign();
                }
            }
        });

        // Every id here must exist in fragment_mine, or findViewById below returns null and
        // setOnClickListener throws. To add an entry, add its id here and a case to
        // entryListener's switch.
        int[] entries = {R.id.btn_userinfo, R.id.btn_addr, R.id.btn_favorite, R.id.btn_track,
                R.id.btn_voucher, R.id.btn_coin, R.id.btn_share, R.id.btn_withdrawal,
                R.id.btn_resetpwd, R.id.btn_msg, R.id.btn_order, R.id.btn_agreement};
        for (int id : entries) {
            // entryListener is set by a field initialiser, so it already exists when onCreateView
            // runs this loop.
            rootView.findViewById(id).setOnClickListener(entryListener);
        }
    }

    /**
     * Every entry but the agreement needs a user: without one, hasLogin opens LoginActivity and the
     * entry's screen is not opened.
     */
    private View.OnClickListener entryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handled first and returns at once, so this id never reaches the switch, which has no
            // case for it.
            if (v.getId() == R.id.btn_agreement) {
                WebMsgActivity.startWeb(getActivity(), "用户协议", "http://api.app.example/Agreement/AgreeMentIndex", "");
                return;
            }
            if (!SuangUtil.hasLogin(getActivity())) {
                return;
            }
            // Stays null for any id the switch does not list, so such a click opens nothing.
            Class<?> page = null;
            switch (v.getId()) {
                case R.id.btn_userinfo:     //个人资料
                    page = UserInfoActivity.class;
                    break;
                case R.id.btn_addr:         //收货地址
                    page = UserAddrListActivity.class;
                    break;
                case R.id.btn_favorite:     //我的收藏
                    page = FavoriteActivity.class;
                    break;
                case R.id.btn_track:        //我的足迹
                    page = TrackActivity.class;
                    break;
                case R.id.btn_voucher:      //红包卡券
                    page = VoucherActivity.class;
                    break;
                case R.id.btn_coin:         //积分商城
                    page = MineCoinActivity.class;
                    break;
                case R.id.btn_share:        //分享邀请
                    page = ShareActivity.class;
                    break;
                case R.id.btn_withdrawal:   //提现
                    page = WithdrawalsActivity.class;
                    break;
                case R.id.btn_resetpwd:     //修改密码
                    page = ResetPwdActivity.class;
                    break;
                case R.id.btn_msg:          //我的消息
                    page = MsgActivity.class;
                    break;
                case R.id.btn_order:        //我的订单, opens on the 全部 tab
                    page = OrderActivity.class;
                    break;
            }
            if (page != null) {
                // Each entry opens its activity with a plain Intent and no extras.
                Intent intent = new Intent(getActivity(), page);
                startActivity(intent);
            }
        }
    };

    /**
     * 每日签到. Code 1 toasts the success and reloads the user, so the new coins show. Any other
     * code shows the server's "msg".
     */
    private void userSign() {
        // The callback gets the HTTP status and the raw body. The body is read as JSON with an int
        // code and an optional msg.
        CFHttp.getApi().userSign(new NetUtil.HttpCallback() {
            @Override
            public void onHttpResult(int httpCode, String resultData) {
                CLog.d("签到结果:" + resultData);
                if (httpCode == 200) {
                    try {
                        JSONObject json = new JSONObject(resultData);
                        // getInt throws JSONException when code is missing or not a number. That
                        // goes to the catch below, which toasts 签到失败.
                        if (json.getInt("code") == 1) {
                            NotifyUtil.toast(getActivity(), "签到成功");
                            refreshUser();
                        } else {
                            // optString falls back to 签到失败 when the body has no msg.
                            NotifyUtil.toast(getActivity(), json.optString("msg", "签到失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NotifyUtil.toast(getActivity(), "签到失败");
                    }
                } else {
                    // A status other than 200, for example 500, toasts 请求失败 without reading the
                    // body.
                    NotifyUtil.toast(getActivity(), "请求失败");
                }
            }
        });
    }

    private void refreshUser() {
        // The refresh reports back through this anonymous LoginListener's callbacks, not through a
        // return value.
        SuangUtil.refreshUserInfo(getActivity(), new LoginListener(getActivity()) {
            @Override
            public void onLoginSuccess() {
                // Redraws the header from what getUserinfo returns now, so the new points can show
                // without leaving the screen.
                initData();
            }

            @Override
            public void onLoginFail() {
                CLog.d("刷新用户信息失败");
            }

            // Left empty, so a registration prompt during a refresh is ignored.
            @Override
            public void onNeedRegist(String data) {

            }
        });
    }
}
