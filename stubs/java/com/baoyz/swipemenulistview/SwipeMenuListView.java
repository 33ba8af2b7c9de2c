// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this app.
// A ListView whose rows carry a menu made by a SwipeMenuCreator: swiping a row left (or a long
// press on it) shows the menu's buttons; clicking one calls the OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Wraps each row of the adapter in a SwipeMenuLayout so that a left swipe, or a long press, brings
 * its menu into view. Only the menu creator and the item click listener are offered; the library's
 * swipe direction, swipe listener and menu state listener are absent.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScroll;
    private boolean swiping;
    private SwipeMenuLayout touchRow;
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Opening a menu on long press belongs to this stub alone. Because this is ListView's own
        // listener, a later setOnItemLongClickListener call replaces it.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof SwipeMenuLayout && ((SwipeMenuLayout) view).getMenuWidth() > 0) {
                    openRow((SwipeMenuLayout) view);
                    return true;
                }
                return false;
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.close();
            if (row == openRow) {
                openRow = null;
            }
        }
    }

    private void openRow(SwipeMenuLayout row) {
        if (openRow != null && openRow != row) {
            openRow.close();
        }
        row.open();
        openRow = row;
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
        if (openRow != null && openRow != touchRow) {
            openRow.close();
            openRow = null;
        }
    }

    /**
     * A move that is mostly horizontal and longer than the touch slop starts a swipe of the row
     * under the finger; the list's own handling of the gesture is cancelled.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (touchRow == null || touchRow.getMenuWidth() == 0 || Math.abs(dx) <= touchSlop
                || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        swiping = true;
        downX = ev.getX();
        downScroll = touchRow.getScrollX();
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    touchRow.scrollMenu(downScroll + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // A swipe that ends past half the menu width opens the row, and any other
                    // swipe closes it. Both jump at once, where the library scrolls the row
                    // smoothly.
                    if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                        openRow(touchRow);
                    } else {
                        touchRow.close();
                        if (touchRow == openRow) {
                            openRow = null;
                        }
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        /**
         * Returning false closes the row's menu after the click.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps each row of the app's adapter in a SwipeMenuLayout carrying a menu from the creator.
     */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position, row != null ? row.getContent() : null, parent);
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeMenuLayout(SwipeMenuListView.this, content, menu);
            } else {
                row.setContent(content);
                row.close();
                if (row == openRow) {
                    openRow = null;
                }
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
