package com.dortafen.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortafen.util.DPPX;

/**
 * Small count badge drawn over a target view. The constructor puts the target into a FrameLayout
 * that takes its place in the parent, and the badge sits in a corner of that frame. It starts
 * hidden; show() and hide() toggle it.
 */
public class BadgeView extends TextView {
    private GradientDrawable badgeBackground;
    private int badgePosition = 2;
    private int marginHorizontal = 0;
    private int marginVertical = 0;

    /**
     * target must already be in its parent layout.
     */
    public BadgeView(Context context, View target) {
        super(context);
        int padding = DPPX.dip2px(context, 4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(DPPX.dip2px(context, 16));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        badgeBackground = new GradientDrawable();
        badgeBackground.setCornerRadius(DPPX.dip2px(context, 8));
        badgeBackground.setColor(Color.RED);
        setBackgroundDrawable(badgeBackground);
        setVisibility(GONE);

        // The frame takes the target's place and layout params; the target fills the frame.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        // A negative margin may move the badge past the frame's edge, so the frame does not clip it.
        container.setClipChildren(false);
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    public void setBadgeBackgroundColor(int color) {
        badgeBackground.setColor(color);
        invalidate();
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    /**
     * Distance in pixels from the frame's edges at the badge's corner. Negative values push the
     * badge outwards.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        marginHorizontal = horizontal;
        marginVertical = vertical;
        applyPosition();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void applyPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        switch (badgePosition) {
            case 1:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(marginHorizontal, marginVertical, 0, 0);
                break;
            case 3:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(marginHorizontal, 0, 0, marginVertical);
                break;
            case 4:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, marginHorizontal, marginVertical);
                break;
            case 5:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, marginVertical, marginHorizontal, 0);
                break;
        }
        setLayoutParams(lp);
    }
}
