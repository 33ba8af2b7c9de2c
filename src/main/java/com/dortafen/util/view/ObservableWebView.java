package com.dortafen.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.dortafen.util.DPPX;

/**
 * WebView that reports its scrolling to a callback and owns a thin loading bar along its top
 * edge. The bar starts hidden; the page's WebChromeClient shows it and sets its progress.
 */
public class ObservableWebView extends WebView {
    private OnScrollChangedCallback onScrollChangedCallback;
    private ProgressBar progressBar;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DPPX.dip2px(context, 3), 0, 0));
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            // dl and dt are the change since the previous scroll position.
            onScrollChangedCallback.onScroll(l, t, oldl, oldt, l - oldl, t - oldt);
        }
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt, int dl, int dt);
    }
}
