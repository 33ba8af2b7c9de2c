// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this app:
// one row of a SwipeMenuListView. The adapter's row view fills the width; the menu buttons sit just
// beyond its right edge and come into view as the row scrolls left.
package com.baoyz.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Holds the row's content and, just beyond its right edge, one title-only button per menu item.
 * Unlike the library, which animates opening and closing, open and close jump straight to their
 * end through scrollTo.
 */
class SwipeMenuLayout extends ViewGroup {

    final SwipeMenu menu;
    int position;
    private View content;
    private final LinearLayout menuView;
    private int menuWidth;

    SwipeMenuLayout(final SwipeMenuListView list, View content, SwipeMenu menu) {
        super(list.getContext());
        this.menu = menu;
        this.content = content;
        addView(content);
        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackground(item.getBackground());
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        addView(menuView);
    }

    View getContent() {
        return content;
    }

    void setContent(View view) {
        if (view != content) {
            removeView(content);
            content = view;
            addView(content, 0);
        }
    }

    int getMenuWidth() {
        return menuWidth;
    }

    void scrollMenu(int x) {
        scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
    }

    void open() {
        scrollMenu(menuWidth);
    }

    void close() {
        scrollMenu(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
        content.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, height));
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec),
                content.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        content.layout(0, 0, width, content.getMeasuredHeight());
        menuView.layout(width, 0, width + menuWidth, menuView.getMeasuredHeight());
    }
}
