/*
 * Registers a user with password old123 and opens ResetPwdActivity directly by Intent. It changes
 * the password using the SMS code AccountApi recorded for the phone, then proves the change by
 * logging out and back in with new456.
 */
package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;

/** Change password: ResetPwdActivity, opened as MineFragment's 修改密码 entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest extends AppTest {

    @Test
    public void changePasswordWithTheSmsCodeThenTheNewPasswordLogsIn() {
        String phone = register("old123", "");
        login(phone, "old123");
        ResetPwdActivity a = Robolectric.buildActivity(ResetPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class)).setup().get();
        settle(100);
        type(a, R.id.et_phone, phone);
        click(a, R.id.btn_sendcode);
        // The code is read from AccountApi after the send, so the typed code is the one the
        // backend issued for this phone.
        until(() -> AccountApi.lastCode(phone) != null);
        type(a, R.id.et_code, AccountApi.lastCode(phone));
        type(a, R.id.et_pwd, "new456");
        click(a, R.id.btn_commit);
        until(a::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功"));
        logout();
        // Logging in with the new password must return the same phone's user.
        assertEquals(phone, login(phone, "new456").getMobilephone());
    }
}
