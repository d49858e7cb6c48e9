package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of views one at a time, switching to the next one every few seconds (polling)
 * until stopPolling is called. Setting a new list starts over from its first view.
 */
public class ViewPollingLayout extends FrameLayout {
    public static final long POLLING_INTERVAL_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<View> viewList = new ArrayList<>();
    private int current = -1;
    private boolean polling = false;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!polling || viewList.size() < 2) {
                return;
            }
            show((current + 1) % viewList.size());
            handler.postDelayed(this, POLLING_INTERVAL_MILLIS);
        }
    };

    public ViewPollingLayout(Context context) {
        super(context);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A copy of the views being polled. */
    public List<View> getViewList() {
        return new ArrayList<>(viewList);
    }

    public void setViewList(List<View> views) {
        handler.removeCallbacks(next);
        viewList = views == null ? new ArrayList<>() : new ArrayList<>(views);
        current = -1;
        removeAllViews();
        if (viewList.isEmpty()) {
            polling = false;
            return;
        }
        show(0);
        startPolling();
    }

    private void show(int index) {
        View view = viewList.get(index);
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        current = index;
    }

    public void startPolling() {
        polling = true;
        handler.removeCallbacks(next);
        if (viewList.size() > 1) {
            handler.postDelayed(next, POLLING_INTERVAL_MILLIS);
        }
    }

    public void stopPolling() {
        polling = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPolling();
        super.onDetachedFromWindow();
    }
}
