/*
 * Tests the share and invite screens from the Mine tab; a user's invite code is that user's mobile
 * number. The first test checks a new user's zero counters, copying the code to the clipboard, the
 * share dialog's buttons and closing, and the empty invite list. The second registers users with
 * and without the inviter's number and checks the count, coins, list order and end of list. The
 * third seeds 11 invited users straight into the backend to get a second page that fails while the
 * server is down. The fourth checks the dialog after the activity is recreated.
 */
package com.synoto.chefu.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synoto.chefu.R;
import com.synoto.chefu.http.callback.LoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** Share and invite (ShareActivity, ShareChoseDialog, ShareListActivity), opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends MineBase {

    @Test
    public void shareShowsTheCodeCopiesItSharesAndListsNoInvitedUsers() {
        String phone = newUser();
        ShareActivity share = open(R.id.btn_share, ShareActivity.class);
        // tv_tip1 holds the invited count and tv_tip2 the coins as a two-decimal amount, as the
        // second test's 2 and 100.00 show.
        assertEquals("0", text(share, R.id.tv_tip1));
        assertEquals("0.00", text(share, R.id.tv_tip2));
        assertEquals(phone, text(share, R.id.tv_invitecode));

        share.findViewById(R.id.btn_copy).performClick();
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold the phone number, the same text shown as the invite
        // code.
        assertEquals(phone, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // No WeChat app here: the SDK refuses the request, which the code leaves unanswered.
        share.findViewById(R.id.btn_commit).performClick();
        settle(100);
        // The dialog opened by btn_commit is found by its tag in the support fragment manager.
        ShareChoseDialog dialog = (ShareChoseDialog) share.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.btn_share_wx).performClick();
        dialog.getView().findViewById(R.id.btn_share_py).performClick();
        // After both share taps the dialog stays added, since the refused request gets no answer.
        assertTrue(dialog.isAdded());
        dialog.getView().findViewById(R.id.btn_commit).performClick();
        settle(100);
        // The dialog's own btn_commit closes it, so after the pause the tag finds nothing.
        assertNull(share.getSupportFragmentManager().findFragmentByTag("dialog"));

        share.findViewById(R.id.btn_invitelist).performClick();
        ShareListActivity list = follow(share, ShareListActivity.class);
        // With no invited users, the empty view becomes visible, the list stays gone and the
        // header counts 0.
        until(() -> list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.lv_datas).getVisibility());
        assertEquals("我的好友\n0 人", text(list, R.id.tv_man));
    }

    /** Users who register with a user's mobile as invite code are his invited users, 50 coins each. */
    @Test
    public void registeringWithAnInviteCodeLinksTheNewUserToTheInviter() {
        String inviter = register("123456", "");
        String first = register("123456", inviter);
        // This user registers without a code and must not count. The inviter therefore has 2
        // invited users at 50 coins each, so 2 × 50 = 100.
        register("123456", "");
        String second = register("123456", inviter);
        login(inviter, "123456");
        assertEquals(100, LoginListener.getUserinfo().getIntegral());

        ShareActivity share = open(R.id.btn_share, ShareActivity.class);
        assertEquals("2", text(share, R.id.tv_tip1));
        assertEquals("100.00", text(share, R.id.tv_tip2));
        share.findViewById(R.id.btn_invitelist).performClick();
        ShareListActivity invited = follow(share, ShareListActivity.class);
        ListView list = (ListView) invited.findViewById(R.id.lv_datas);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Newest first, so the second invited user is row 0 and the first is row 1.
        String[] phones = {second, first};
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            // Each row shows the default nickname, 车友 plus the phone from index 7.
            assertEquals("车友" + phones[i].substring(7), text(row, R.id.tv_user));
            assertEquals(phones[i], text(row, R.id.tv_phone));
            assertEquals("+50", text(row, R.id.tv_point));
        }
        // Both rows fit in the first page, so scrolling to the end only yields the no-more-data
        // toast.
        scrollToEnd(list);
        until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The second page of 11 invited users fails (the server is down); the next bottom hit loads it. */
    @Test
    public void aFailedPageOfInvitedUsersLoadsAtTheNextBottomHit() {
        String inviter = newUser();
        synchronized (backend.db) {
            // Eleven users carrying the inviter's number as _invitecode are added under the
            // database lock. That is one more than the first page of 10.
            for (int i = 0; i < 11; i++) {
                JsonObject user = new JsonObject();
                user.addProperty("id", backend.db.nextId());
                user.addProperty("mobilephone", newPhone());
                user.addProperty("nickname", "车友" + i);
                user.addProperty("_invitecode", inviter);
                backend.db.table("users").add(user);
            }
        }
        ShareActivity share = open(R.id.btn_share, ShareActivity.class);
        share.findViewById(R.id.btn_invitelist).performClick();
        ShareListActivity invited = follow(share, ShareListActivity.class);
        ListView list = (ListView) invited.findViewById(R.id.lv_datas);
        until(() -> list.getAdapter().getCount() == 10);
        // The bottom hit made while the server is down fails; the second scroll must load the 11th
        // row.
        scrollToEndWhileDown(list);
        scrollToEnd(list);
        until(() -> list.getAdapter().getCount() == 11);
        // Row 10 is 车友0, the first seeded user, which fits newest-first order.
        assertEquals("车友0", text(row(list, 10), R.id.tv_user));
    }

    /** A share dialog that the system restores, after a rotation, still shares. */
    @Test
    public void aRestoredShareDialogStillShares() {
        newUser();
        ActivityController<ShareActivity> share = entry(R.id.btn_share, ShareActivity.class);
        share.get().findViewById(R.id.btn_commit).performClick();
        settle(100);
        // recreate destroys and rebuilds the activity as a rotation does, so the dialog found
        // afterwards is the one the system restored.
        share.recreate();
        settle(100);
        ShareChoseDialog dialog = (ShareChoseDialog) share.get().getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.btn_share_wx).performClick();
        assertTrue(dialog.isAdded());
    }
}
