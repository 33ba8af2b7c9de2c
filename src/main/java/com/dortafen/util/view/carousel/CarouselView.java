/*
 * Shows a horizontally paged set of images loaded from URLs, with a row of round dot buttons that
 * marks and picks the current page, plus optional timed auto-advance. setData builds one ImageView
 * and one dot per URL, installs a CarouselAdapter and selects page 0. Swipes, dot taps and timer
 * ticks all go through selected, which starts an image load only on a page's first visit and
 * recolors the dots. A background thread sleeps and then messages autoHandler, which advances the
 * pager on the handler's own thread and wraps back to page 0 after the last one.
 */
package com.dortafen.util.view.carousel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortafen.util.DPPX;
import com.dortafen.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarouselView extends LinearLayout {
    private List<String> urls = new ArrayList<String>();
    private ViewPager mViewPager;
    private CarouselAdapter mAdapter;
    private ViewGroup mCursorView;
    /**
     * One dot per page, with the same index as the page; null until setData runs, which the timer
     * handler checks for.
     */
    private View[] mTabView;
    /**
     * Both drawables are shared by every dot; selected gives each dot one or the other.
     */
    private GradientDrawable iconCursorOff = null;
    private GradientDrawable iconCursorOn = null;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            selected(arg0);
        }
    };
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the page index set in setData, unboxed from Integer.
            int index = (int) v.getTag();
            selected(index);
            // Changing the page can also fire onPageSelected, which repeats selected; the repeat
            // only recolors, because the image is already marked in hasShow.
            mViewPager.setCurrentItem(index);
        }
    };
    private OnClickListener imageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                int position = (int) v.getTag();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Indexes whose image load has already been started; setData clears it so new URLs get loaded.
     */
    Map<Integer, Boolean> hasShow = new HashMap<Integer, Boolean>();
    /**
     * Last index passed to selected; the timer advances from it.
     */
    private int nowShowIndex = 0;
    Handler autoHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mTabView == null || mTabView.length == 0) {
                return;
            }
            try {
                // Wraps at the end, e.g. with 3 pages, from index 2: 2 + 1 >= 3, so it goes to 0.
                int index = nowShowIndex + 1 >= mTabView.length ? 0 : nowShowIndex + 1;
                selected(index);
                mViewPager.setCurrentItem(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Volatile because the UI thread writes it and the timer thread reads it in its loop.
     */
    private volatile boolean autoSwitch = false;
    /**
     * Last delay given, kept so onAttachedToWindow can restart the timer with it.
     */
    private int autoDelay = 0;
    private Thread autoThread = null;
    private OnItemClickListener listener;

    public CarouselView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is added before initView, which looks up the pager and the dot row inside it.
        addView(inflater.inflate(R.layout.view_nomal_carousel, null));
        initView();
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.view_nomal_carousel, null));
        initView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int index);
    }

    private void initView() {
        iconCursorOff = new GradientDrawable();
        iconCursorOff.setShape(GradientDrawable.OVAL);
        iconCursorOff.setColor(Color.parseColor("#ffffff"));
        iconCursorOn = new GradientDrawable();
        iconCursorOn.setShape(GradientDrawable.OVAL);
        iconCursorOn.setColor(Color.parseColor("#2085C3"));

        this.mViewPager = (ViewPager) this.findViewById(R.id.view_pager);
        this.mCursorView = (ViewGroup) this.findViewById(R.id.ad_small_tab_ly);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
    }

    public void setData(List<String> imgs) {
        // A null or empty list returns early and leaves the current pages and dots in place.
        if (imgs == null || imgs.size() <= 0) {
            return;
        }
        hasShow.clear();
        urls = imgs;
        nowShowIndex = 0;
        List<View> mViews = new ArrayList<View>();
        mTabView = new View[imgs.size()];
        mCursorView.removeAllViews();
        for (int i = 0; i < imgs.size(); i++) {
            ImageView mImg = new ImageView(getContext());
            ViewGroup.LayoutParams mImgPara = new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mImg.setLayoutParams(mImgPara);
            mImg.setScaleType(ImageView.ScaleType.FIT_XY);
            mImg.setTag(i);
            mImg.setOnClickListener(imageClickListener);
            mViews.add(mImg);

            mTabView[i] = new Button(getContext());
            // The 6x6 size is replaced below by an 8dp square converted to pixels, with 18 on each
            // side as margin.
            ViewGroup.MarginLayoutParams para = new ViewGroup.MarginLayoutParams(
                    6, 6);
            para.height = DPPX.dip2px(getContext(), 8);
            para.width = para.height;
            para.setMargins(18, 18, 18, 18);
            mTabView[i].setVisibility(VISIBLE);
            mTabView[i].setOnClickListener(tabClickListener);
            mTabView[i].setTag(i);
            mCursorView.addView(mTabView[i], para);
        }
        // With a single image its only dot is hidden.
        if (imgs.size() == 1) {
            mTabView[0].setVisibility(GONE);
        }
        mAdapter = new CarouselAdapter(mViews);
        mViewPager.setAdapter(mAdapter);
        selected(0);
        mViewPager.setCurrentItem(0);
    }

    private void selected(int index) {
        if (!hasShow.containsKey(index)) {
            // Relies on the adapter's views being in the same order as urls.
            ImageView img = (ImageView) mAdapter.getViews().get(index);
            ImageLoader.getInstance().displayImage(urls.get(index), img,
                    ImageLoaderConfig.getNormalConfig(getContext()));
            hasShow.put(index, true);
        }
        // After setData the adapter count equals mTabView.length, so every dot is visited.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mTabView[i]
                    .setBackgroundDrawable(i == index ? iconCursorOn : iconCursorOff);
        }
        nowShowIndex = index;
    }

    /**
     * delay is in milliseconds. Zero or less ends the loop after its current sleep. Only one timer
     * thread exists at a time, and a running thread keeps the delay it started with, so a new
     * delay is ignored until that thread has ended. Leaving the window ends the loop in the same
     * way, and coming back to it starts it again with the last delay.
     */
    public void setAutoSwitch(final int delay) {
        autoDelay = delay;
        autoSwitch = delay > 0;
        if (autoSwitch && autoThread == null) {
            autoThread = new Thread() {
                public void run() {
                    while (autoSwitch) {
                        try {
                            Thread.sleep(delay);
                            // The message code is not read; each message moves forward one page.
                            autoHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the reference lets a later setAutoSwitch start a new thread.
                    autoThread = null;
                }
            };
            autoThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If no positive delay was ever set, autoDelay is 0 and nothing starts.
        setAutoSwitch(autoDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        autoSwitch = false;
        super.onDetachedFromWindow();
    }

    public void showCursor(boolean show) {
        // GONE rather than INVISIBLE, so the hidden dot row takes no space.
        mCursorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
