package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * Full-screen dim layer with a clear hole over one view (the long-pressed app icon), so the
 * popup menu's target stays visible. Touches on the layer are consumed.
 */
public class MaskView extends View {
    private static final int MASK_COLOR = Color.argb(0x99, 0, 0, 0);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Config config;

    public MaskView(Context context) {
        super(context);
        paint.setColor(MASK_COLOR);
        setClickable(true);
    }

    public void setConfig(Config config) {
        this.config = config;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (config != null && config.target != null && config.target.isAttachedToWindow()) {
            int[] target = new int[2];
            int[] self = new int[2];
            config.target.getLocationInWindow(target);
            getLocationInWindow(self);
            float left = target[0] - self[0] - config.padding;
            float top = target[1] - self[1] - config.padding;
            float right = left + config.target.getWidth() + 2f * config.padding;
            float bottom = top + config.target.getHeight() + 2f * config.padding;
            if (config.circle) {
                float radius = Math.max(right - left, bottom - top) / 2f;
                path.addCircle((left + right) / 2f, (top + bottom) / 2f, radius, Path.Direction.CCW);
            } else {
                path.addRoundRect(new RectF(left, top, right, bottom), config.radius, config.radius, Path.Direction.CCW);
            }
        }
        canvas.drawPath(path, paint);
    }

    /** What the hole is cut around. */
    public static class Config {
        public final View target;
        public final int padding;
        public final float radius;
        public final boolean circle;

        Config(View target, int padding, float radius, boolean circle) {
            this.target = target;
            this.padding = padding;
            this.radius = radius;
            this.circle = circle;
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param target    the view left uncovered
         * @param paddingDp space around the view, in dp
         * @param radiusDp  corner radius of the hole, in dp
         * @param circle    a round hole instead of a rounded rectangle
         */
        public Config build(View target, int paddingDp, int radiusDp, boolean circle) {
            return new Config(target, dp(paddingDp), dp(radiusDp), circle);
        }

        private int dp(int value) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics()));
        }
    }
}
