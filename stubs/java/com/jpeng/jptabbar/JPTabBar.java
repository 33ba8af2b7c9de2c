// Stand-in for the JPTabBar library (com.jpeng:JPTabBar), written for this app.
// A bottom tab bar built in code: it reads the host activity's @Titles, @SeleIcons and @NorIcons
// arrays, shows one tab (icon above text) per title, and follows and drives a ViewPager.
package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JPTabBar extends LinearLayout {

    private static final int NORMAL_COLOR = 0xff999999;

    private int[] titles = new int[0];
    private int[] seleIcons = new int[0];
    private int[] norIcons = new int[0];
    private ImageView[] icons;
    private TextView[] texts;
    private int selectedColor = 0xffff842e;
    private int selectedIndex = 0;
    private ViewPager pager;

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        readHostArrays(context);
        icons = new ImageView[titles.length];
        texts = new TextView[titles.length];
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            icons[i] = new ImageView(context);
            tab.addView(icons[i], new LayoutParams(iconSize, iconSize));
            texts[i] = new TextView(context);
            texts[i].setText(titles[i]);
            texts[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts[i].setGravity(Gravity.CENTER);
            tab.addView(texts[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        pager.setCurrentItem(index);
                    } else {
                        select(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(0);
    }

    /**
     * The annotated fields live on the activity the bar was inflated in; wrappers around it are
     * unwrapped first.
     */
    private void readHostArrays(Context context) {
        Context host = context;
        while (!(host instanceof Activity) && host instanceof ContextWrapper
                && ((ContextWrapper) host).getBaseContext() != null) {
            host = ((ContextWrapper) host).getBaseContext();
        }
        for (Class<?> c = host.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != int[].class) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    int[] value = (int[]) f.get(Modifier.isStatic(f.getModifiers()) ? null : host);
                    if (f.isAnnotationPresent(Titles.class)) {
                        titles = value;
                    } else if (f.isAnnotationPresent(SeleIcons.class)) {
                        seleIcons = value;
                    } else if (f.isAnnotationPresent(NorIcons.class)) {
                        norIcons = value;
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < titles.length; i++) {
            boolean on = i == index;
            int[] iconIds = on ? seleIcons : norIcons;
            if (i < iconIds.length) {
                icons[i].setImageResource(iconIds[i]);
            }
            texts[i].setTextColor(on ? selectedColor : NORMAL_COLOR);
        }
    }

    /**
     * Ties the bar to the pager: a tab click pages to it, and paging selects its tab.
     */
    public void setContainer(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    /**
     * A colour given as 0xRRGGBB, with no alpha byte (as the app passes it), is taken as opaque.
     */
    public void setSelectedColor(int color) {
        selectedColor = Color.alpha(color) == 0 ? color | 0xff000000 : color;
        select(selectedIndex);
    }

    /**
     * The tab text size, in sp.
     */
    public void setTabTextSize(int textSize) {
        for (TextView text : texts) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
}
