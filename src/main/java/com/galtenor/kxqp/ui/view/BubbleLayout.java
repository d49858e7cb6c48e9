/*
 * Relative layout that paints a white rounded rectangle behind its children, with an optional soft
 * shadow. onSizeChanged computes the rectangle from the view size and the shadow radius, reserving
 * a strip of triangleHeight above or below it. onDraw only fills that cached rectangle. The
 * setters store values without recomputing the rectangle, so changes appear only after the next
 * size change.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class BubbleLayout extends RelativeLayout {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();
    public boolean triangleUp = true;
    public float triangleHeight;//三角形高度
    public float triangleLeftMargin = 100;//三角形前边距
    public RectF bubbleRect;//气泡布局Rect
    public float shadowRadius = 0;//阴影半径

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //必须设置为false，否则不会调用 onDraw()方法
        setWillNotDraw(false);
        //修复硬件加速导致阴影问题
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = getWidth();
        int height = getHeight();
        // 背景的实际矩形
        Log.d("BubbleLayout", "onSizeChanged: triangleUp=" + triangleUp);
        // Example: a 200x100 view with shadowRadius 4 and triangleHeight 10 gives (4, 14, 196, 96)
        // when pointing up and (4, 4, 196, 86) when pointing down.
        if (triangleUp) {
            bubbleRect = new RectF(shadowRadius, triangleHeight + shadowRadius, width - shadowRadius, height - shadowRadius);
        } else {
            bubbleRect = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius - triangleHeight);
        }
    }

    /**
     * 设置阴影
     *
     * @param radius       阴影半径
     */
    public void setShadowLayer(float radius) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The inset leaves room for the blur, but bubbleRect picks up the new radius only on the
        // next onSizeChanged.
        shadowRadius = radius;
        //设置阴影
        paint.setShadowLayer(radius, 0, 0, Color.parseColor("#33000000"));
        invalidate();
    }

    public float dpToPx(float dp) {
        // Converts using the system display metrics rather than this view's context.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset so each draw paints one rectangle instead of adding another shape to the path each
        // time.
        path.reset();
        // 绘制矩形气泡
        path.addRoundRect(bubbleRect, dpToPx(4), dpToPx(4), Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /**
     * 设置三角形的高度
     */
    public void setTriangleHeight(float triangleHeight) {
        this.triangleHeight = triangleHeight;
    }

    /**
     * 设置三角形的前边距
     */
    public void setTriangleLeftMargin(float triangleLeftMargin) {
        this.triangleLeftMargin = triangleLeftMargin;
    }

    /**
     * 设置三角形方向
     */
    public void setTriangleUp(boolean triangleUp) {
        this.triangleUp = triangleUp;
    }
}
