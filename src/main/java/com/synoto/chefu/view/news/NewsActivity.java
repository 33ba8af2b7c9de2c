/*
 * Shows a news detail page and its comment page in one container, and swaps between them when
 * events arrive on the default EventBus. onCreate registers for events and finishes at once if the
 * login check fails. Otherwise it adds the detail fragment and keeps the comment fragment, given
 * the intent's news item, for later. A NewsNotify with code 1 slides the comment page in on the
 * back stack, and code 2 pops it. onDestroy unregisters.
 */
package com.synoto.chefu.view.news;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.view.SuangUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新闻详情，评论页面
 */
public class NewsActivity extends AppCompatActivity {
    public static final String PARAM_NEWS = "news";
    private FrameLayout flContainer;
    private NewsFragment pageNews;
    private NewsCommFragment pageComms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // Registration happens before the login check, so an activity that finishes at once still
        // stays registered until onDestroy.
        EventBus.getDefault().register(this);
        initView();
        if (!SuangUtil.hasLogin(this)) {
            finish();
        } else {
            pageComms = new NewsCommFragment();
            pageNews = new NewsFragment();
            NewsItemInfo info = getIntent().getParcelableExtra(PARAM_NEWS);
            pageComms.setInfo(info);

            // Only the detail page is attached here; the comment page is first attached by a code
            // 1 event.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, pageNews).commit();
        }
    }

    private void initView() {
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode runs the fragment transactions on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsNotify(NewsNotify event) {
        switch (event.getCode()) {
            case 1:
                // The back stack entry lets code 2 or the Back key undo the replace, which
                // restores pageNews and plays anim_comm_out as the pop exit.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_comm_in, 0, 0, R.anim.anim_comm_out)
                        .replace(R.id.fl_container, pageComms)
                        .addToBackStack(null).commit();
                break;
            case 2:
                getSupportFragmentManager().popBackStack();
                break;
        }

    }
}
