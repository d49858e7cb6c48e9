/*
 * Draws a horizontal bar with up to three colored segments: the early part of the progress in
 * colorOs, the rest of the progress in colorMy and the remaining track in colorLast. onMeasure
 * must run before onDraw because it sets trackWidth from the measured width minus horizontal
 * padding. The boundary between the first two colors comes from myProgress, set through
 * setMyMemory, plus a fixed overlap. The bar length comes from getProgress and getMax.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.bravorio.version.R;

/**
 * 三段颜色的进度条
 */

public class SegmentedProgressBar extends ProgressBar {
    public Paint paint = new Paint();
    public int barHeight = dpToPx(15);
    public int viewHeight = dpToPx(15);
    public float gapWidth = dpToPx(9);
    public float overlap = dpToPx(18);
    public float fillEndX;
    public int colorOs;
    public int colorLast;
    public int colorMy;
    public Context context;
    public Resources resources;
    public String packageName;
    public RectF rect;
    public int trackWidth;
    public int colorRes;
    public int myProgress;

    /**
     * Converts dp to whole pixels by truncation with the view's display metrics. The field
     * initializers above call it, which works because field initializers run after the ProgressBar
     * constructor.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        resources = context.getResources();
        packageName = context.getPackageName();
        // colorRes is reused as a scratch variable for the three color lookups and afterwards only
        // holds task_my_color.
        colorRes = R.color.task_os_color;
        colorOs = resources.getColor(colorRes);
        colorRes = R.color.task_last_color;
        colorLast = resources.getColor(colorRes);
        colorRes = R.color.task_my_color;
        colorMy = resources.getColor(colorRes);
        rect = new RectF();
        paint.setAntiAlias(true);
    }

    /**
     * EXACTLY uses the given size; otherwise the height is vertical padding plus the 15dp bar,
     * clamped by AT_MOST. At density 2 with 4px top and bottom padding the wanted height is 38,
     * and an AT_MOST limit of 20 returns 20.
     */
    public final int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getPaddingTop() + getPaddingBottom() + Math.max(barHeight, viewHeight);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 绘制进度条
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Example at density 1 (overlap 18, gap 9) with max 100, trackWidth 300, myProgress 40 and
        // progress 60: fillEndX is 120 + 18 = 138 and f2 is 180. colorOs covers 0 to 138, colorMy
        // draws from 138 to 180, and colorLast starts at shift 162 and runs to 300.
        fillEndX = myProgress * 1.0f / getMax() * trackWidth + overlap;
        // Centers the viewHeight-tall band vertically and shifts it past the left padding.
        canvas.translate(getPaddingLeft(), (getHeight() - viewHeight) / 2);
        //百分比之前的是所有的进度部分
        float f1 = getProgress() * 1.0f / getMax();
        float f2 = (int) (trackWidth * f1);
        //绘制进度
        if (f2 > 0) {
            paint.setStrokeWidth(barHeight);
            // Below fillEndX the whole progress is colorOs: a rounded rectangle plus a thick line
            // from gapWidth onward that squares off the right end.
            if (f2 < fillEndX) {
                paint.setColor(colorOs);
                rect.set(0, 0, f2, barHeight);
                canvas.drawRoundRect(rect, dpToPx(3), dpToPx(3), paint);
            }
            if (f2 > gapWidth && f2 <= fillEndX) {
                canvas.drawLine(gapWidth, barHeight / 2, f2, barHeight / 2, paint);
            }
            if (f2 > fillEndX) {
                paint.setColor(colorOs);
                rect.set(0, 0, fillEndX, barHeight);
                canvas.drawRoundRect(rect, dpToPx(3), dpToPx(3), paint);
                canvas.drawLine(gapWidth, barHeight / 2, fillEndX, barHeight / 2, paint);
                paint.setColor(colorMy);
                canvas.drawLine(fillEndX, barHeight / 2, f2, barHeight / 2, paint);
            }
        }
        //绘制背景
        float shift = f2 - overlap;
        paint.setColor(colorLast);
        paint.setStrokeWidth(viewHeight);
        if (f2 == 0) {
            rect.set(f2, 0, trackWidth, barHeight);
        } else {
            canvas.drawLine(shift, barHeight / 2, trackWidth - gapWidth, barHeight / 2, paint);
            rect.set(shift, 0, trackWidth, barHeight);
        }
        canvas.drawRoundRect(rect, dpToPx(3), dpToPx(3), paint);
        canvas.restore();
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int width = MeasureSpec.getSize(widthMeasureSpec); // Get the width of parent
        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);

        trackWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * Truncates the value to an int and only stores it; nothing here redraws, so the new value
     * appears on the next draw.
     */
    public void setMyMemory(float myMemory) {
        myProgress = (int) myMemory;
    }
}
