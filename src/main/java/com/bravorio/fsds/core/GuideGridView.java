package com.bravorio.fsds.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * The first grid of the home page. It draws thin lines between its cells and tells its listener
 * once, after its cells were first laid out, that a guide may now point at them.
 */
public class GuideGridView extends GridView {

    public interface GuideListener {
        void onGuide();
    }

    private final Paint linePaint = new Paint();
    private GuideListener guideListener;
    private boolean guideSent;

    public GuideGridView(Context context) {
        this(context, null);
    }

    public GuideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(1.0F);
        linePaint.setColor(0);
    }

    public void setGuideListener(GuideListener listener) {
        guideListener = listener;
        guideSent = false;
    }

    public void setSpliteLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /** Inside the home page's scroll view the grid is as tall as all its rows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!guideSent && guideListener != null && getChildCount() > 0) {
            guideSent = true;
            post(() -> {
                if (guideListener != null) {
                    guideListener.onGuide();
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (linePaint.getColor() == 0) {
            return;
        }
        int columns = Math.max(1, getNumColumns());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // a line right of every cell but the last of its row, and below every cell
            if ((i + 1) % columns != 0) {
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), linePaint);
            }
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), linePaint);
        }
    }
}
