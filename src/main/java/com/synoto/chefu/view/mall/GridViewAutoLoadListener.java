package com.synoto.chefu.view.mall;

import android.widget.AbsListView;

/**
 * 滚动到底部时自动加载更多。The callback runs when scrolling stops with the last item visible,
 * so one fling to the end loads one page.
 */
public class GridViewAutoLoadListener implements AbsListView.OnScrollListener {

    private AutoLoadCallBack callBack;

    public GridViewAutoLoadListener(AutoLoadCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            callBack.execute();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 加载更多的回调
     */
    public interface AutoLoadCallBack {
        void execute();
    }
}
