/*
 * Extends WebView so that each scroll position change is also passed to one optional listener,
 * with the new and old horizontal and vertical offsets in pixels.
 */
package com.welromex.repair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollEventWebView extends WebView {
    private OnScrollListener onScrollListener;

    public ScrollEventWebView(Context context) {
        super(context);
    }

    public ScrollEventWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEventWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    private void notifyScrollChanged(int l, int t, int oldl, int oldt) {
        if (onScrollListener != null) onScrollListener.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the WebView's own handling; with no listener set the call does nothing, and
        // setting a new listener replaces the old one.
        notifyScrollChanged(l, t, oldl, oldt);
    }


    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
