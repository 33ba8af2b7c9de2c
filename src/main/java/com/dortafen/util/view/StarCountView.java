/*
 * Draws a rating as a colored bar under a star image, with the bar as wide as value times the
 * view's width. Two full-size child views are stacked: valueView, filled with starColor, and
 * starView, showing the star image on top. notifyStar resizes both from the current width and runs
 * on setValue, on every layout, and from onDraw if it has not run yet.
 */
package com.dortafen.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synoto.chefu.R;

/**
 * 按比例显示星级的控件
 */
public class StarCountView extends FrameLayout {
    private View valueView = null;
    private View starView = null;
    /**
     * Fraction of the width to fill, used without clamping; the starValue attribute sets it,
     * default 0.
     */
    private float value = 0.0f;
    /**
     * Taken from the starColor attribute with default -1, which is opaque white; without
     * attributes it stays 0, which is transparent.
     */
    private int starColor = 0;
    boolean haveDraw = false;

    public StarCountView(Context context) {
        super(context);
        init(context, null);
    }

    public StarCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StarCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StarCountView);
            value = ta.getFloat(R.styleable.StarCountView_starValue, 0f);
            starColor = ta.getColor(R.styleable.StarCountView_starColor, -1);
        }
        valueView = new View(context);
        valueView.setBackgroundColor(starColor);
        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added first so it is drawn below the star image.
        addView(valueView, pa);

        starView = new View(context);
        FrameLayout.LayoutParams pa1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        starView.setBackgroundResource(R.mipmap.icon_star_t);
        addView(starView, pa1);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        notifyStar();
    }

    public int getStarColor() {
        return starColor;
    }

    public void setStarColor(int starColor) {
        this.starColor = starColor;
        valueView.setBackgroundColor(starColor);
    }

    /**
     * 设置星星显示宽度
     */
    private void notifyStar() {
        // Before the first layout getWidth is 0, so a setValue call then gives a zero-width bar
        // until onLayout runs this again.
        int maxWidth = getWidth();
        ViewGroup.LayoutParams params = starView.getLayoutParams();
        params.width = maxWidth;
        starView.setLayoutParams(params);

        params = valueView.getLayoutParams();
        // For example a width of 200 and a value of 0.6 give a bar 120 pixels wide; the cast
        // truncates toward zero.
        params.width = (int) ((maxWidth) * value);
        Log.e("csl_test", maxWidth + ";" + value + ";" + params.width);
        valueView.setLayoutParams(params);
        haveDraw = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputes on every layout so the bar follows size changes.
        notifyStar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!haveDraw) {
            notifyStar();
        }
    }
}
