/*
 * Robolectric tests of the news article screen against the backend replacement. newsIntent
 * captures the intent sent by the Home tab's first title, open builds the article screen from it
 * and lets its requests answer, and comments opens the comments page and waits for its list.
 * favourite and storedComments read the backend's tables while holding its database lock. The
 * tests cover the guest redirect to login, the article's URL and header, toggling the favourite,
 * comments and replies, a praise that shows only after a reload, an empty send, the end of paging
 * and a retried load-more.
 */
package com.synoto.chefu.view.news;

import static com.synoto.chefu.view.home.HomeTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.chefu.AppTest;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsCommInfo;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.PraiseListener;
import com.synoto.chefu.view.LoginActivity;
import com.synoto.chefu.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** An article (NewsActivity, NewsFragment) and its comments (NewsCommFragment). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

    /** The Intent the Home tab's first news title sends (article 401). */
    private static Intent newsIntent() {
        MainActivity main = startMain();
        page(main, 0).findViewById(R.id.tv_hometip1).performClick();
        // The article is opened with exactly the extras the Home tab puts in, not with a
        // hand-built intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private static NewsActivity open(Intent intent) {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        // setup takes the screen through resume; settle gives its requests time to answer before
        // the tests look.
        settle(200);
        return activity;
    }

    /** Opens the comments page of article 401 and waits for its list. */
    private static ListView comments(NewsActivity activity) {
        activity.findViewById(R.id.btn_showcomm).performClick();
        settle(300);
        final ListView list = (ListView) activity.findViewById(R.id.lv_comms);
        // Waiting for at least two items means the first page of comments has reached the adapter.
        until(() -> list.getCount() >= 2);
        return list;
    }

    private boolean favourite(UserInfo user, long article) {
        // The lock keeps these reads from overlapping any other code that synchronizes on the same
        // database object.
        synchronized (backend.db) {
            long uid = backend.db.userByToken(user.getToken()).get("id").getAsLong();
            // A favourite article is a favorites row of the user with type 2 and refid equal to
            // the article id; the user is found by login token.
            return backend.db.where("favorites", "_uid", uid).stream()
                    .anyMatch(f -> f.get("type").getAsInt() == 2 && f.get("refid").getAsLong() == article);
        }
    }

    private int storedComments(long article) {
        synchronized (backend.db) {
            return backend.db.where("comments", "AID", article).size();
        }
    }

    private static NewsCommInfo item(ListView list, int i) {
        // Items are NewsCommInfo, and a newly sent comment appears at index 0.
        return (NewsCommInfo) list.getAdapter().getItem(i);
    }

    private static void send(NewsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_commcontent)).setText(text);
        activity.findViewById(R.id.btn_sendComm).performClick();
    }

    @Test
    public void articleShowsItsPageTitleAuthorAndHitsAndTheFavouriteButtonTogglesIt() {
        Intent intent = newsIntent();
        NewsActivity guest = open(intent);
        // A guest is not kept on the article: the screen finishes and the next screen is login.
        assertTrue(guest.isFinishing());
        next(guest, LoginActivity.class);

        final UserInfo user = login();
        // The shown read count is compared with the hits the intent itself carries.
        NewsItemInfo info = intent.getParcelableExtra(NewsActivity.PARAM_NEWS);
        NewsActivity activity = open(intent);
        WebView web = (WebView) activity.findViewById(R.id.wv_content);
        // The article page is loaded with the article id and the logged-in user's token in its
        // query.
        assertEquals("https://api.example/Discover/Index?ID=401&token=" + user.getToken(), shadowOf(web).getLastLoadedUrl());
        assertEquals("杭州新增300个新能源充电桩, 覆盖主城六区", text(activity, R.id.tv_title));
        assertEquals("车夫资讯", text(activity, R.id.tv_creator));
        assertEquals(String.valueOf(info.getHits()), text(activity, R.id.tv_readcount));

        comments(activity);
        // The starting state is read rather than assumed, so two taps must flip the favourite and
        // then flip it back, whatever it was before.
        final boolean before = favourite(user, 401);
        activity.findViewById(R.id.btn_save).performClick();
        until(() -> favourite(user, 401) != before);
        activity.findViewById(R.id.btn_save).performClick();
        until(() -> favourite(user, 401) == before);
    }

    @Test
    public void commentsShowRepliesAndACommentAndAReplyToATappedCommentAreStored() {
        final UserInfo user = login();
        NewsActivity activity = open(newsIntent());
        final ListView list = comments(activity);
        int first = list.getCount();
        // Seed comment 901 holds one reply, shown in its row.
        int seeded = 0;
        // The seeded comment's position is searched for because comments added by other tests can
        // come before it.
        while (item(list, seeded).getID() != 901) {
            seeded++;
        }
        // The row is built outside the list, and its replies load asynchronously, hence the wait
        // for one child.
        View row901 = list.getAdapter().getView(seeded, null, list);
        final LinearLayout replies = (LinearLayout) row901.findViewById(R.id.ll_reply);
        until(() -> replies.getChildCount() == 1);
        assertEquals("车友小王: 同感, 周末去试了一下很快。", ((TextView) replies.getChildAt(0)).getText().toString());
        assertEquals("回复 1", text(row901, R.id.tv_commcount));

        final String text = "评论" + System.nanoTime();
        send(activity, text);
        // The new comment becomes the first item once the list reloads.
        until(() -> text.equals(item(list, 0).getRContent()));
        assertEquals(first + 1, list.getCount());
        assertEquals(user.getNickname(), item(list, 0).getNickname());

        // Tapping a row makes that comment the reply target, shown above the input.
        list.performItemClick(null, 0, 0);
        TextView replyFor = (TextView) activity.findViewById(R.id.tv_commfor);
        assertEquals(View.VISIBLE, replyFor.getVisibility());
        assertEquals("回复 " + user.getNickname() + ":", replyFor.getText().toString());
        send(activity, "回复" + text);
        // A reply raises the comment's reply count instead of adding a list item.
        until(() -> item(list, 0).getCNum() == 1);
        // The reply is stored under its comment, not as another comment of the article.
        assertEquals(first + 1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        final LinearLayout mine = (LinearLayout) row.findViewById(R.id.ll_reply);
        until(() -> mine.getChildCount() == 1);
        assertEquals(user.getNickname() + ": 回复" + text, ((TextView) mine.getChildAt(0)).getText().toString());

        // The row, recycled for comment 901 while its replies cannot be fetched, shows none of
        // the earlier comment's replies.
        assertEquals(901, item(list, seeded + 1).getID());
        // With the backend stopped, the reply fetch for 901 fails. The new comment took index 0,
        // so 901 moved to seeded + 1, and the row that showed the new comment's reply is reused
        // for it. That row must then be emptied.
        BackendServer.stop();
        list.getAdapter().getView(seeded + 1, row, list);
        settle(300);
        assertEquals(0, mine.getChildCount());
    }

    @Test
    public void aPraiseShowsAfterTheReloadAnEmptyCommentIsNotSentAndPagingEnds() throws Exception {
        login();
        NewsActivity activity = open(newsIntent());
        final ListView list = comments(activity);
        final String text = "点赞" + System.nanoTime();
        send(activity, text);
        until(() -> text.equals(item(list, 0).getRContent()));

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_nice).performClick();
        settle(300);
        // The praise is stored but the item keeps 0 until the list is reloaded.
        assertEquals(0, item(list, 0).getPraise());
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.srl_container));
        until(() -> item(list, 0).getPraise() == 1);
        assertEquals("1", text(list.getAdapter().getView(0, null, list), R.id.tv_nice));

        // The send action on an empty input must leave the stored count for article 401 unchanged.
        int stored = storedComments(401);
        ((EditText) activity.findViewById(R.id.et_commcontent)).setText("");
        ((EditText) activity.findViewById(R.id.et_commcontent)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle(300);
        assertEquals(stored, storedComments(401));

        ShadowToast.reset();
        // Scrolls up to five times, stopping as soon as the end-of-data toast appears.
        for (int i = 0; i < 5 && ShadowToast.getTextOfLatestToast() == null; i++) {
            scrollToEnd(list);
            settle(300);
        }
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        // A praise's answer reaches its listener: another user's praise succeeds, a second fails.
        logout();
        // A different user is needed so that the first praise succeeds and a repeat by the same
        // user fails.
        newUser();
        final List<Boolean> answers = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            CFHttp.getApi().praiseComms(item(list, 0).getID(), new PraiseListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    answers.add(isSuccess);
                }
            });
            // Each praise waits for its answer before the next is sent, so the answers arrive in
            // send order: true, then false.
            final int sent = i;
            until(() -> answers.size() == sent);
        }
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void aFailedLoadMoreOfCommentsAsksForTheSamePageAgain() {
        login();
        for (int i = 0; i < 11; i++) {
            final String text = "第" + i + "条";
            // Code 1 is the backend's success answer. Eleven new comments put article 402 past a
            // first page of ten.
            assertEquals(1, call(cb -> CFHttp.getApi().replyNews(402, 0, text, "车友", "", cb)).optInt("code"));
        }
        MainActivity main = startMain();
        page(main, 0).findViewById(R.id.tv_hometip2).performClick();
        NewsActivity activity = open(shadowOf(main).getNextStartedActivity());
        final ListView list = comments(activity);
        until(() -> list.getCount() == 10);

        // The first load-more fails. The next scroll must ask for the same page again, so the
        // count reaches 12; a skipped page would leave it short.
        scrollToEndWhileDown(list);
        scrollToEnd(list);
        until(() -> list.getCount() == 12);
    }
}
