/*
 * Tests the profile screen opened from the Mine tab and the rename screen it leads to. Results are
 * checked against both LoginListener's user info and the backend's users table. The first test
 * runs under native graphics so a real image can be decoded and scaled. It covers the null
 * birthday, default nickname, rounded avatar, edit/save toggle, date picker and avatar upload
 * through PictureSelectActivity. The other tests cover the birthday save refused for a user
 * without a nickname and RenameActivity's name rule. rename opens, fills and commits the rename
 * screen, and serverNickname reads the stored name of the current token's user.
 */
package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.synoto.chefu.R;
import com.synoto.chefu.http.callback.LoginListener;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/** The profile (UserInfoActivity, MineInfoFragment) and RenameActivity, opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends MineBase {

    /** Under real graphics: the picked photo is decoded, scaled and uploaded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileShowsAndTheBirthdayPickerAndTheAvatarSave() throws Exception {
        String phone = newUser();
        // A user who never gave a birthday: the server keeps none.
        backend.db.find("users", "mobilephone", phone).add("birthday", JsonNull.INSTANCE);
        UserInfoActivity info = open(R.id.btn_userinfo, UserInfoActivity.class);
        TextView nickname = (TextView) info.findViewById(R.id.tv_nickname);
        TextView birthday = (TextView) info.findViewById(R.id.tv_birthday);
        ImageView icon = (ImageView) info.findViewById(R.id.iv_usericon);
        // A null local birthday shows the profile has been reloaded from the server's row.
        until(() -> LoginListener.getUserinfo().getBirthday() == null);
        settle(100);
        // The default nickname is 车友 followed by phone.substring(7), the characters from index 7
        // on. For an 11-character number that is the last four.
        assertEquals("车友" + phone.substring(7), nickname.getText().toString());
        assertEquals("", birthday.getText().toString());
        until(() -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        TextView edit = (TextView) info.findViewById(R.id.btn_edit);
        // The first click switches the button into save mode with the label 保存; the second click
        // saves, which must end in the 修改成功 toast.
        edit.performClick();
        assertEquals("保存", edit.getText().toString());
        edit.performClick();
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.btn_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the text reads 1991-03-05.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "1991-03-05".equals(birthday.getText().toString()));
        assertEquals("1991-03-05", LoginListener.getUserinfo().getBirthday());
        // Resetting here means the 修改成功 checked at the end comes from the avatar save, not the
        // birthday save.
        ShadowToast.reset();

        String oldHead = LoginListener.getUserinfo().getHeadimg();
        info.findViewById(R.id.btn_switchicon).performClick();
        // The Intent started for result by btn_switchicon must target PictureSelectActivity.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The user picks a 72x48 PNG in the system's picker that PictureSelectActivity opens.
        File png = new File(info.getCacheDir(), "head.png");
        // A blank 72x48 RGB image is written to the cache directory as the file the system picker
        // returns.
        ImageIO.write(new BufferedImage(72, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        PictureSelectActivity selector = Robolectric.buildActivity(PictureSelectActivity.class, pick).setup().get();
        Intent get = shadowOf(selector).getNextStartedActivityForResult().intent;
        // The selector's own request is answered with RESULT_OK and the PNG's file Uri, after
        // which the selector must be finishing.
        shadowOf(selector).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(selector.isFinishing());
        // The selector's result code and Intent are handed back to the profile as the answer to
        // pick.
        shadowOf(info).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        until(() -> !oldHead.equals(LoginListener.getUserinfo().getHeadimg()));
        String head = LoginListener.getUserinfo().getHeadimg();
        // The changed head image URL must point into the backend's /img/ path.
        assertTrue(head.startsWith(backend.baseUrl() + "/img/"));
        // PhoneUtil decodes at half size before the upload.
        BufferedImage stored = ImageIO.read(new URL(head));
        // Half of 72x48 is 36x24, matching the half-size decode noted above.
        assertEquals(36, stored.getWidth());
        assertEquals(24, stored.getHeight());
        // The uploaded avatar must be in the image loader's memory cache under its URL, showing
        // the screen loaded it.
        until(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(head, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** A user without a nickname picks a birthday: the profile shows no name and sends none. */
    @Test
    public void aUserWithoutANicknameKeepsNoneWhenPickingABirthday() {
        String phone = newUser();
        backend.db.find("users", "mobilephone", phone).add("nickname", JsonNull.INSTANCE);
        UserInfoActivity info = open(R.id.btn_userinfo, UserInfoActivity.class);
        until(() -> LoginListener.getUserinfo().getNickname() == null);
        settle(100);
        assertEquals("", text(info, R.id.tv_nickname));
        info.findViewById(R.id.btn_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal toast must appear, and the server's nickname must stay JSON null, so no
        // update was stored.
        until(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.db.find("users", "mobilephone", phone).get("nickname").isJsonNull());
    }

    @Test
    public void renameSavesAValidName() {
        newUser();
        RenameActivity rename = rename(open(R.id.btn_userinfo, UserInfoActivity.class), "张三");
        // The rename is accepted once RenameActivity finishes.
        until(rename::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", LoginListener.getUserinfo().getNickname());
        assertEquals("张三", serverNickname());
    }

    /** The code's own rule: 4 to 16 GBK bytes (a Chinese character is two), not starting with a digit. */
    @Test
    public void renameRefusesNamesOutsideTheRule() {
        newUser();
        UserInfoActivity info = open(R.id.btn_userinfo, UserInfoActivity.class);
        String before = serverNickname();
        // Each name breaks the rule: abc is 3 bytes, 1abcd starts with a digit, nine Chinese
        // characters are 18 GBK bytes, and the empty string is 0 bytes.
        for (String bad : new String[]{"abc", "1abcd", "一二三四五六七八九", ""}) {
            ShadowToast.reset();
            RenameActivity rename = rename(info, bad);
            settle(100);
            assertEquals(bad, "用户名不符合规范", ShadowToast.getTextOfLatestToast());
            // A refused name keeps RenameActivity open, and the server's nickname is checked
            // unchanged after the loop.
            assertFalse(rename.isFinishing());
        }
        assertEquals(before, serverNickname());
        // Eight Chinese characters are 16 GBK bytes, the upper bound, so this name is accepted.
        until(rename(info, "一二三四五六七八")::isFinishing);
        assertEquals("一二三四五六七八", serverNickname());
    }

    /** Opens RenameActivity from the profile, types the name and commits it. */
    private static RenameActivity rename(UserInfoActivity info, String name) {
        // Each call starts again from the profile, and follow picks up the RenameActivity that the
        // tap started.
        info.findViewById(R.id.btn_changename).performClick();
        RenameActivity rename = follow(info, RenameActivity.class);
        ((EditText) rename.findViewById(R.id.et_rename)).setText(name);
        rename.findViewById(R.id.btn_commit).performClick();
        return rename;
    }

    private String serverNickname() {
        // The row is found by the current user's token, so it is the logged-in user's stored
        // nickname.
        return backend.db.find("users", "token", LoginListener.getUserinfo().getToken()).get("nickname").getAsString();
    }
}
