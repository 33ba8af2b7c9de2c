/*
 * Runs LoginActivity's tabs against the backend's account service. It covers password login,
 * registering with an SMS code read back through AccountApi.lastCode, password reset, and the
 * refusals each form gives before or after a request. Success is judged by a MainActivity start
 * intent, the static user info in LoginListener and the saved login token. Refusals are judged by
 * toasts, TextInputLayout errors and the absence of any started activity. Every LoginActivity is
 * built through open, which records its controller so that destroyScreens can tear it down after
 * each test.
 */
package com.synoto.chefu.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.config.CheFuBaseConfig;
import com.synoto.chefu.config.LoginConfig;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.LoginActivity;
import com.synoto.chefu.view.MainActivity;
import com.synoto.chefu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.AccountApi;

/** LoginActivity's tabs: password login, register, forgot password, QQ and WeChat, and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
    /**
     * Controllers of each LoginActivity that open built in the current test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Destroyed, so that the screens leave EventBus before the next test. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> c : started) {
            // The full pause, stop, destroy order runs each screen's own teardown.
            c.pause().stop().destroy();
        }
    }

    /** LoginActivity as MineFragment's login button starts it. */
    private LoginActivity open() {
        // Started with an explicit intent that names LoginActivity and carries no extras.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        started.add(c);
        settle(100);
        return c.get();
    }

    private static boolean openedMain(Activity a) {
        // peekNextStartedActivity leaves the intent queued, so a wait can poll it repeatedly and
        // later asserts still see it.
        Intent next = shadowOf(a).peekNextStartedActivity();
        // A started activity other than MainActivity does not count.
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static void loginWith(LoginActivity a, String phone, String pwd) {
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_password, pwd);
        click(a, R.id.btn_login);
    }

    @Test
    public void passwordLoginOpensMainWithTheUser() {
        LoginActivity a = open();
        loginWith(a, "13800000000", "123456");
        // A successful login starts MainActivity and finishes the login screen.
        until(() -> openedMain(a));
        assertTrue(a.isFinishing());
        assertEquals("13800000000", LoginListener.getUserinfo().getMobilephone());
        // The token saved in LoginConfig must be the logged-in user's token.
        assertEquals(LoginListener.getUserinfo().getToken(), LoginConfig.getLoginParams(a).getLoginToken());
    }

    @Test
    public void registerWithSmsCodeThenLogsIn() {
        LoginActivity a = open();
        click(a, R.id.btn_regist);
        String phone = newPhone();
        type(a, R.id.et_phone, phone);
        click(a, R.id.btn_sendcode);
        // Waits for both the issued code and the sent toast, so the code typed next is the one
        // just issued.
        until(() -> AccountApi.lastCode(phone) != null && ShadowToast.showedToast("验证码已发送"));
        type(a, R.id.et_code, AccountApi.lastCode(phone));
        type(a, R.id.et_password, "abc123");
        ((CheckBox) a.findViewById(R.id.cb_regist)).setChecked(true);
        click(a, R.id.btn_login);
        until(() -> openedMain(a));
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals(phone, LoginListener.getUserinfo().getMobilephone());
    }

    @Test
    public void forgotPasswordThenTheNewPasswordLogsIn() {
        // register returns the phone of an account whose password is old123.
        String phone = register("old123", "");
        LoginActivity a = open();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tbLayout);
        // On the login tab, btn_forget switches to the third tab, index 2; on that tab, the same
        // button submits the reset.
        click(a, R.id.btn_forget);
        assertEquals(3, tabs.getTabCount());
        assertEquals(2, tabs.getSelectedTabPosition());
        type(a, R.id.et_phone, phone);
        click(a, R.id.btn_sendcode);
        until(() -> AccountApi.lastCode(phone) != null);
        type(a, R.id.et_code, AccountApi.lastCode(phone));
        type(a, R.id.et_password, "new123");
        click(a, R.id.btn_forget);
        // A successful reset toasts and goes back to tab 0, where the new password then logs in.
        until(() -> ShadowToast.showedToast("修改成功") && tabs.getSelectedTabPosition() == 0);
        settle(100);
        loginWith(a, phone, "new123");
        until(() -> openedMain(a));
        assertEquals(phone, LoginListener.getUserinfo().getMobilephone());
    }

    @Test
    public void qqEndsAtTheStandInsErrorAndWeChatIsNotInstalled() {
        LoginActivity a = open();
        click(a, R.id.btn_qq);
        // QQ ends in the failure toast, with no dialog left showing.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.btn_wx);
        // The WeChat button only toasts here, and neither path logs a user in or starts an
        // activity.
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(LoginListener.getUserinfo());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /**
     * The WeChat app's part: its sign-in answer, as the SDK hands it to WXEntryActivity. An
     * authorised answer asks WeChat for the token (a server not reached from here); a cancel asks
     * nothing. Both finish.
     */
    @Test
    public void weChatsAnswerAsksForTheTokenAndACancelAsksNothing() {
        // An authorised sign-in answer carrying a code, in the form the SDK passes to
        // WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-of-the-test";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // The logged token request carries the app id, the secret, the answer's code and the
        // authorization_code grant type as query parameters.
        Uri url = Uri.parse(tokenUrl());
        assertEquals(CheFuBaseConfig.WEIXIN_APPID, url.getQueryParameter("appid"));
        assertEquals(CheFuBaseConfig.WEIXIN_SECRET, url.getQueryParameter("secret"));
        assertEquals("code-of-the-test", url.getQueryParameter("code"));
        assertEquals("authorization_code", url.getQueryParameter("grant_type"));

        // Logs are cleared so that the cancel case can only see requests it made itself.
        ShadowLog.clear();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A new WXEntryActivity is used for the cancel, because the first one is already
        // finishing.
        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        assertNull(tokenUrl());
    }

    /** The token URL that WXHttpBase logged, or null. */
    private static String tokenUrl() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Takes the first log line starting with the request prefix for the token endpoint and
            // strips the prefix, leaving the full URL and its query.
            if (item.msg.startsWith("请求url:https://api.weixin.qq.com/sns/oauth2/access_token")) {
                return item.msg.substring("请求url:".length());
            }
        }
        return null;
    }

    @Test
    public void loginRefusesEmptyFieldsBeforeAnyRequestAndToastsAWrongPassword() {
        LoginActivity a = open();
        // An empty phone is refused with a toast and an error on tl_phone, and an empty password
        // with a toast; no dialog has been shown, so neither refusal sent a request.
        loginWith(a, "", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入手机号", ((TextInputLayout) a.findViewById(R.id.tl_phone)).getError());
        loginWith(a, "13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password does reach the server and comes back as a toast, with no user set, the
        // screen still open and nothing started.
        loginWith(a, "13800000000", "wrong1");
        until(() -> ShadowToast.showedToast("密码错误"));
        settle(200);
        assertNull(LoginListener.getUserinfo());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void registerRefusesEmptyPhoneWrongCodeAndARegisteredPhone() {
        LoginActivity a = open();
        click(a, R.id.btn_regist);
        ((CheckBox) a.findViewById(R.id.cb_regist)).setChecked(true);
        // With an empty phone, both send-code and submit set the same field error.
        click(a, R.id.btn_sendcode);
        assertEquals("请输入手机号", ((TextInputLayout) a.findViewById(R.id.tl_phone)).getError());
        click(a, R.id.btn_login);
        assertEquals("请输入手机号", ((TextInputLayout) a.findViewById(R.id.tl_phone)).getError());

        String phone = newPhone();
        type(a, R.id.et_phone, phone);
        click(a, R.id.btn_sendcode);
        until(() -> AccountApi.lastCode(phone) != null);
        // Picks a code that cannot be the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        String wrong = AccountApi.lastCode(phone).equals("000000") ? "111111" : "000000";
        type(a, R.id.et_code, wrong);
        type(a, R.id.et_password, "abc123");
        click(a, R.id.btn_login);
        until(() -> ShadowToast.showedToast("验证码错误"));

        // The same form with the phone that the login tests sign in with, which the server refuses
        // as already registered.
        type(a, R.id.et_phone, "13800000000");
        click(a, R.id.btn_login);
        until(() -> ShadowToast.showedToast("该手机号已注册"));
        settle(200);
        assertNull(LoginListener.getUserinfo());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }
}
