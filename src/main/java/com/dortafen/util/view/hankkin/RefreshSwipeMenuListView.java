/*
 * Adds a pull-to-refresh header, a load-more footer and per-row swipe menus to a ListView by
 * wrapping the caller's adapter and taking over touch handling. onInterceptTouchEvent passes each
 * ACTION_DOWN to startTouch. The first move past the touch slop, seen there or in onTouchEvent,
 * makes detectTouch choose a swipe or a pull, and onTouchEvent then drives the row's scroll or the
 * header's height until the gesture ends. The refreshing and loading flags block new pulls and
 * loads until the owner calls complete(). openRow holds the row whose menu was left open, so that
 * a touch on another row, a reused row or a menu tap closes it.
 */
package com.dortafen.util.view.hankkin;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.dortafen.util.DPPX;

import java.util.List;

/**
 * ListView with pull to refresh, load more and a swipe menu on each row.
 * <p>
 * Pulling down while the top of the list shows opens a header; released past its full height it
 * calls onRefresh. Scrolling to the last row calls onLoadMore. Both stay busy until complete().
 * Swiping a row to the left reveals the items the SwipeMenuCreator put in its menu, as buttons;
 * a tap calls the OnMenuItemClickListener with the adapter position of the row.
 */
public class RefreshSwipeMenuListView extends ListView {
    /**
     * setListViewMode values. Any other value, such as -1, turns both refresh and load more off.
     */
    private static final int MODE_BOTH = 0;
    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;

    /**
     * The current gesture's state stays TOUCH_NONE until detectTouch picks a swipe or a pull. It
     * is reset on each ACTION_DOWN and when a swipe or pull ends.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_PULL = 2;

    private int mode = MODE_BOTH;
    /**
     * refreshing and loading are set by refresh and loadMore and cleared only by complete();
     * either one blocks both pulling and loading more.
     */
    private boolean refreshing = false;
    private boolean loading = false;
    private OnRefreshListener onRefreshListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenuCreator menuCreator;

    private TextView headerText;
    private TextView footerText;
    /**
     * A released pull of at least this height starts a refresh. It is also the header's height
     * while refreshing and the footer text's height: 50 dp.
     */
    private int refreshHeight;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Whether the footer showed at the previous onScroll, so that load more fires once, as the
     * footer comes into view, and not on every scroll event.
     */
    private boolean lastRowVisible = false;

    /**
     * The smallest move, in pixels, that counts as a swipe or a pull.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    private int touchState = TOUCH_NONE;
    /**
     * The row under the finger at ACTION_DOWN. It is null when the touch began on the header, the
     * footer or outside any row, since those are not SwipeRows.
     */
    private SwipeRow touchRow;
    /**
     * The row's scroll offset when the swipe began, so dragging an open menu continues from its
     * open position.
     */
    private int touchRowStartX;
    private SwipeRow openRow;

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = DPPX.dip2px(context, 50);

        // The texts sit in wrapping layouts, so a zero height or GONE text makes its row empty.
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.GRAY);
        // The header text starts at height 0, so the header row stays collapsed until a pull or a
        // refresh sets its height.
        header.addView(headerText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Passing false for isSelectable keeps the header and the footer from being clicked or
        // selected as items.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.GRAY);
        footerText.setText("上拉加载更多");
        footer.addView(footerText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight));
        addFooterView(footer, null, false);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // Hides the footer text when the default mode leaves load more off.
        updateFooter();

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // The current scroll state lets onScroll tell a user's scroll from a layout pass,
                // which reports SCROLL_STATE_IDLE.
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Loads more when a scroll by the user, not a layout pass, brings the last row in.
                boolean end = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (end && !lastRowVisible && scrollState != SCROLL_STATE_IDLE) {
                    loadMore();
                }
                // This runs on every call, so when a load was refused or has finished, the footer
                // must leave the screen and come back before load more fires again.
                lastRowVisible = end;
            }
        });
    }

    public void setListViewMode(int mode) {
        this.mode = mode;
        // The footer follows the new mode at once; a refresh or load already running keeps its
        // flag until complete().
        updateFooter();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Ends a refresh or a load more: the header closes and the footer asks for more again.
     */
    public void complete() {
        refreshing = false;
        loading = false;
        // Collapsing the header also closes the header that refresh opened. The footer is only
        // relabelled, and its visibility stays as the mode set it.
        setHeaderHeight(0);
        footerText.setText("上拉加载更多");
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row the list receives is then a SwipeRow, which getView's cast and startTouch's
        // instanceof check rely on; null still clears the adapter.
        super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
    }

    private boolean refreshEnabled() {
        return mode == MODE_BOTH || mode == MODE_REFRESH;
    }

    private boolean loadMoreEnabled() {
        return mode == MODE_BOTH || mode == MODE_LOAD_MORE;
    }

    private void updateFooter() {
        footerText.setVisibility(loadMoreEnabled() ? VISIBLE : GONE);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerText.getLayoutParams();
        lp.height = height;
        headerText.setLayoutParams(lp);
    }

    private void refresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerText.setText("正在刷新...");
        // refresh is reached only from a pull that canPull allowed, and canPull requires a
        // listener.
        onRefreshListener.onRefresh();
    }

    private void loadMore() {
        // A second scroll to the end while loading, or during a refresh, is ignored, so a load is
        // not started twice.
        if (!loadMoreEnabled() || loading || refreshing || onRefreshListener == null) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        onRefreshListener.onLoadMore();
    }

    private boolean canPull() {
        // A pull needs the list at its very top: flat position 0, the header, first, with its top
        // not above the top padding. After even a few pixels of scroll, the ListView scrolls
        // instead.
        return refreshEnabled() && !refreshing && !loading && onRefreshListener != null
                && getFirstVisiblePosition() == 0 && getChildCount() > 0
                && getChildAt(0).getTop() >= getPaddingTop();
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        touchRow = null;
        // pointToPosition gives the flat position with the header counted, and subtracting the
        // first visible position turns it into a child index.
        int position = pointToPosition((int) downX, (int) downY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof SwipeRow) {
                touchRow = (SwipeRow) child;
            }
        }
        // Touching any other row closes the open menu.
        if (openRow != null && openRow != touchRow) {
            openRow.closeMenu();
            openRow = null;
        }
    }

    /**
     * Decides from a move whether the touch swipes a row or pulls the header, and if so takes the
     * touch from the list's own handling.
     */
    private boolean detectTouch(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A swipe needs a row with menu items and a move more sideways than vertical, past the
        // slop. With a slop of 8, dx -20 and dy 5 swipe. A positive dx counts too, so an open menu
        // can be dragged closed.
        if (touchRow != null && touchRow.hasMenu() && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(dy)) {
            touchState = TOUCH_SWIPE;
            touchRowStartX = touchRow.getScrollX();
            if (getParent() != null) {
                // Keeps any parent from intercepting the rest of the swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (dy > touchSlop && dy > Math.abs(dx) && canPull()) {
            // A pull needs a downward move past the slop, more vertical than sideways, while
            // canPull holds.
            touchState = TOUCH_PULL;
        } else {
            return false;
        }
        // The ListView has been tracking this touch for scrolling, pressing or a long press. A
        // synthetic cancel ends that, so no row stays pressed and the list does not scroll along.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A ViewGroup's onInterceptTouchEvent sees each ACTION_DOWN, so every gesture's state
            // is reset here.
            startTouch(ev);
        } else if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE
                && detectTouch(ev)) {
            // Returning true sends the gesture's later events to onTouchEvent and sends a cancel
            // to the child under the finger.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE) {
            // When no child took the ACTION_DOWN, later moves skip onInterceptTouchEvent and come
            // straight here, so detection has to run here too.
            detectTouch(ev);
        }
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (touchState == TOUCH_SWIPE) {
            if (end) {
                touchRow.settle();
                // settle snaps the row open or closed, and it becomes the open row only if it ends
                // open.
                openRow = touchRow.isOpen() ? touchRow : null;
                touchState = TOUCH_NONE;
            } else {
                // Moving the finger left scrolls the row's content left, bringing in the menu.
                // From 0, a finger moving from x 300 to 220 scrolls to 80, and scrollMenu clamps
                // the result to between 0 and the menu's width.
                touchRow.scrollMenu(touchRowStartX + (int) (downX - ev.getX()));
            }
            return true;
        }
        if (touchState == TOUCH_PULL) {
            // The header grows at half the finger's travel. A 120 px pull gives a 60 px header, so
            // at density 2, where 50 dp is 100 px, a refresh needs a 200 px pull.
            int height = Math.max(0, (int) ((ev.getY() - downY) / 2));
            if (end) {
                touchState = TOUCH_NONE;
                // Only ACTION_UP can start a refresh; a cancel collapses the header even past the
                // threshold.
                if (action == MotionEvent.ACTION_UP && height >= refreshHeight) {
                    refresh();
                } else {
                    setHeaderHeight(0);
                }
            } else {
                setHeaderHeight(height);
                headerText.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
            }
            return true;
        }
        // Without a swipe or a pull, the list scrolls and handles clicks as usual.
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        /**
         * position is the row's position in the adapter given to setAdapter, index the item's
         * position in the menu.
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps the caller's adapter so that each row is a SwipeRow holding the caller's view.
     */
    private class SwipeAdapter implements WrapperListAdapter {
        private ListAdapter adapter;

        SwipeAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView comes from rows this adapter returned, each a SwipeRow, so the cast
            // holds.
            SwipeRow row = (SwipeRow) convertView;
            if (row == null) {
                row = new SwipeRow(getContext());
                row.setContent(adapter.getView(position, null, parent));
            } else {
                // A reused row shows a new item, so its menu starts closed.
                row.closeMenu();
                if (openRow == row) {
                    openRow = null;
                }
                // The caller's adapter gets its own earlier view back to reuse, and setContent
                // swaps views only if the adapter returns a different one.
                row.setContent(adapter.getView(position, row.content, parent));
            }
            // The menu is built once per row and kept when the row is reused. create gets no
            // position, so every row gets the same kind of menu, and a creator set later reaches
            // only rows that have no menu yet.
            if (row.swipeMenu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                row.setMenu(menu);
            }
            // Set on each bind, so a menu tap reports the item the row shows now, as a position in
            // the caller's adapter with the header not counted.
            row.itemPosition = position;
            return row;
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

    /**
     * One row: the caller's view across the full width, and the menu buttons laid out to its
     * right. Scrolling the row to the left brings the menu in.
     */
    private class SwipeRow extends ViewGroup {
        private View content;
        private LinearLayout menuView;
        private SwipeMenu swipeMenu;
        /**
         * The sum of the menu items' widths in pixels; the row scrolls between 0 and this value.
         */
        private int menuWidth = 0;
        private int itemPosition;

        SwipeRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            // The menu is added first, and setContent inserts the content at index 0, before it.
            addView(menuView);
        }

        void setContent(View view) {
            if (content == view) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, 0);
        }

        void setMenu(SwipeMenu menu) {
            swipeMenu = menu;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                // A title size of 0 or less keeps the TextView's default size; setTextSize takes
                // scaled pixels.
                if (item.getTitleSize() > 0) {
                    button.setTextSize(item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                button.setBackgroundDrawable(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is closed before the callback runs, so it ends closed whatever
                        // the listener does to the data.
                        closeMenu();
                        if (openRow == SwipeRow.this) {
                            openRow = null;
                        }
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(itemPosition, swipeMenu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(
                        item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                // menuWidth adds up across the items. setMenu runs at most once per row, because
                // getView calls it only while swipeMenu is null.
                menuWidth += item.getWidth();
            }
        }

        boolean hasMenu() {
            return menuWidth > 0;
        }

        boolean isOpen() {
            // Any scroll counts as open. settle leaves only 0 or menuWidth, but values mid-drag
            // count too.
            return getScrollX() > 0;
        }

        void scrollMenu(int x) {
            scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
        }

        /**
         * Opens the menu fully if more than half of it shows, otherwise closes it.
         */
        void settle() {
            // With a 160 px menu, a row scrolled 81 px opens to 160, and one scrolled 80 closes to
            // 0.
            scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
        }

        void closeMenu() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content takes the row's full width and its own height rule. The row is as tall
            // as the content, and the menu is stretched to that height.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            // The menu is laid out just past the right edge, outside the row's bounds, and shows
            // only as the row scrolls left, by up to menuWidth.
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }
}
