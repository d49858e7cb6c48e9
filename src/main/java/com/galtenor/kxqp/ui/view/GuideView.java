/*
 * Draws a semi-transparent dark overlay, cuts one transparent hole per GuideBeanBuilder entry and
 * places that entry's arrow, tip and label bitmaps around the hole. Each GuideBeanBuilder is set
 * up by chained calls that compute a screen rectangle from a view and render text or views into
 * bitmaps. It is then handed over with addGuideBean or setGuideBeanList. onDraw walks the list in
 * order, so later entries paint over earlier ones. onTouchEvent tests each down event against
 * every entry's rectangle and calls that entry's listener.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravorio.fsds.account.DisplayUtil;
import com.mibelor.maid.core.util.StringLookup;
import com.galtenor.kxqp.res.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 引导蒙层 View
 */
public class GuideView extends FrameLayout {

    private final Context context;
    //画笔
    Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Created once in init and applied to clearPaint on every draw; CLEAR sets every pixel it
     * covers to fully transparent.
     */
    private PorterDuffXfermode xfermode;
    /**
     * Plain paint with no xfermode, so the arrow, tip and label bitmaps are composited normally
     * over the tint.
     */
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Entries are drawn and hit-tested in list order.
     */
    private List<GuideBeanBuilder> guideBeans = new ArrayList<>();

    /**
     * 指示箭头的默认位置: 在矩阵的左边为 0, 在矩阵的上面为 1,
     * 在矩阵的右边为 2, 在矩阵的下面为 3
     */
    private int defaultArrowPosition = 3;
    private int defaultArrowAlign = GuideBeanBuilder.ARROW_ALIGN_BOTTOM_RIGHT;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so init runs for every way the view is created.
     */
    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Sets up the tint and the drawing mode the holes depend on. The software layer gives the view
     * its own offscreen bitmap. CLEAR then erases the tinted background inside that layer, and the
     * content underneath shows through the hole when the layer is composited.
     */
    private void init() {
        // Semi-transparent black (0x99 alpha) tint that the holes are cut from; giving the
        // FrameLayout a background also lets its onDraw run, since a ViewGroup skips its own
        // drawing otherwise.
        setBackgroundColor(Color.parseColor("#99000000"));

        // 关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //这里设置paint的xfermode为CLEAR
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    /**
     * Keeps the caller's list object itself, so a later addGuideBean appends to that same list.
     * Neither this nor addGuideBean asks for a redraw, so new entries appear at the next onDraw.
     */
    public void setGuideBeanList(List<GuideBeanBuilder> guideBeanList) {
        this.guideBeans = guideBeanList;
    }

    public void addGuideBean(GuideBeanBuilder guideBean) {
        this.guideBeans.add(guideBean);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guideBeans.size() > 0) {
            for (int index = 0; index < guideBeans.size(); index++) {
                GuideBeanBuilder guideBean = guideBeans.get(index);

                RectF highlightRect = guideBean.highlightRect;
                Bitmap arrowBitmap = guideBean.arrowBitmap;
                // Only ARROW_ALIGN_TOP_RIGHT (10) counts as up; the default BOTTOM_RIGHT and any
                // other value keep the tip and label below the arrow.
                boolean isUp = guideBean.arrowAlign == GuideBeanBuilder.ARROW_ALIGN_TOP_RIGHT;
                int arrowPositionType = guideBean.arrowPosition;

                clearPaint.setXfermode(xfermode);
                clearPaint.setAntiAlias(true);
                // Cuts the hole; a shape value other than the three styles cuts nothing, but the
                // arrow, tip and label are still drawn.
                switch (guideBean.highlightShape) {
                    case GuideBeanBuilder.STYLE_CIRCULAR:
                        // With useCenter true, a full sweep fills the oval inscribed in the
                        // rectangle, which is a circle because highlightViewWithShape makes the
                        // rectangle square.
                        canvas.drawArc(highlightRect, 0, 360, true, clearPaint);
                        break;
                    case GuideBeanBuilder.STYLE_RECTANGULAR:
                        // Rounded rectangle with a 10 dp corner radius on both axes.
                        canvas.drawRoundRect(highlightRect, DisplayUtil.dp2px(context, 10),
                                DisplayUtil.dp2px(context, 10), clearPaint);
                        break;
                    case GuideBeanBuilder.STYLE_VIEW:
                        if (guideBean.viewBitmap != null) {
                            // The view snapshot is scaled into highlightRect and everything it
                            // covers is cleared; without a snapshot no hole is cut.
                            canvas.drawBitmap(guideBean.viewBitmap, null, highlightRect,
                                    clearPaint);
                        }
                        break;
                }

                int arrowMargin;
                // Zero means no margin was set, so a default of 10 dp is used.
                if (guideBean.arrowMargin == 0) {
                    arrowMargin = DisplayUtil.dp2px(context, 10);
                } else {
                    arrowMargin = guideBean.arrowMargin;
                }

                // These stay 0 when there is no arrow, so the tip and label are then placed from
                // the canvas origin; for example, a tip without an arrow lands at y = 0 + 0 + 16
                // dp.
                float arrowStartX = 0;
                float arrowStartY = 0;
                int arrowWidth = 0;
                int arrowHeight = 0;
                if (arrowBitmap != null) {
                    arrowWidth = arrowBitmap.getWidth();
                    arrowHeight = arrowBitmap.getHeight();
                    // Positions 0, 2, 3 and 4 are handled; 1 and any other value fall to default,
                    // which draws the arrow at the origin.
                    switch (arrowPositionType) {
                        // 左边
                        case 0:
                            // The arrow's right edge sits arrowMargin left of the hole, and its
                            // top edge sits at the hole's vertical centre. For a hole spanning x
                            // 100..300 and y 200..400, with arrow width 40 and margin 30, this
                            // gives (30, 300).
                            arrowStartX = highlightRect.left - arrowWidth - arrowMargin;
                            arrowStartY = highlightRect.top + highlightRect.height() / 2;
                            break;
                        // 右边
                        case 2:
                            arrowStartX = highlightRect.right + arrowMargin;
                            arrowStartY = highlightRect.top + highlightRect.height() / 2;
                            // When up, the arrow is lifted by its own height, so its bottom edge
                            // meets the vertical centre instead of its top edge.
                            if (isUp) {
                                arrowStartY = arrowStartY - arrowHeight;
                            }
                            break;
                        // 下面
                        case 3:
                            // Centres the arrow horizontally under the hole; with the same hole
                            // and arrow width 40, x = 100 + 100 − 20 = 180 and y = 400 + margin.
                            arrowStartX =
                                highlightRect.left + highlightRect.width() / 2 - (arrowWidth >> 1);
                            arrowStartY = highlightRect.bottom + arrowMargin;
                            break;
                        // 右边, 与顶部对齐
                        case 4:
                            // Works like position 2, except the arrow's top aligns with the hole's
                            // top, or its bottom does when up.
                            arrowStartX = highlightRect.right + arrowMargin;
                            arrowStartY = highlightRect.top;
                            if (isUp) {
                                arrowStartY = arrowStartY - arrowHeight;
                            }
                            break;
                        default:
                            break;
                    }
                    canvas.drawBitmap(arrowBitmap, arrowStartX, arrowStartY, bitmapPaint);
                }

                Bitmap tipBitmap = guideBean.tipBitmap;
                if (tipBitmap != null) {
                    int tipWidth = tipBitmap.getWidth();
                    int tipHeight = tipBitmap.getHeight();
                    // Below the arrow, the tip's top is the arrow's bottom plus the 16 dp added
                    // next.
                    float tipStartY = arrowStartY + arrowHeight;
                    int screenWidth = DisplayUtil.getScreenWidth(context);
                    // 超出屏幕时左移, 后续的图片也沿用此横坐标
                    if (arrowStartX + tipWidth > screenWidth) {
                        // Example: screen width 1080, x 900 and tip width 400 give 1300, which
                        // exceeds 1080, so x becomes 1080 − 400 − 5 dp.
                        arrowStartX = screenWidth - tipWidth - DisplayUtil.dp2px(context, 5);
                    }
                    tipStartY = tipStartY + DisplayUtil.dp2px(context, 16);
                    if (isUp) {
                        // When up, the 16 dp offset is discarded and the tip's bottom sits
                        // arrowMargin above the arrow's top.
                        tipStartY = arrowStartY - tipHeight - arrowMargin;
                    }
                    canvas.drawBitmap(tipBitmap, arrowStartX, tipStartY, bitmapPaint);
                }

                Bitmap labelBitmap = guideBean.labelBitmap;
                if (labelBitmap != null) {
                    int labelWidth = labelBitmap.getWidth();
                    int labelHeight = labelBitmap.getHeight();
                    // The label starts at arrowStartX after any shift made for the tip, directly
                    // under the arrow with no extra gap.
                    float labelStartX = arrowStartX;
                    float labelStartY = arrowStartY + arrowHeight;
                    int screenWidth = DisplayUtil.getScreenWidth(context);
                    // Pulls the label back inside the right screen edge with a 5 dp gap, as for
                    // the tip.
                    if (labelStartX + labelWidth > screenWidth) {
                        labelStartX = screenWidth - labelWidth - DisplayUtil.dp2px(context, 5);
                    }
                    if (isUp) {
                        // When up, the label's bottom meets the arrow's top, and the label is
                        // moved left by half its width after the edge check.
                        labelStartY = arrowStartY - labelHeight;
                        labelStartX = labelStartX - (labelWidth >> 1);
                    }
                    canvas.drawBitmap(labelBitmap, labelStartX, labelStartY, bitmapPaint);
                }
            }
        }
    }

    /**
     * Reacts only to the first touch of a gesture and tests the entry's bounding rectangle, even
     * for circular holes. Strict comparisons exclude the edges, so an empty rectangle never
     * matches. Every entry containing the point fires, in list order. The event still goes to
     * super, whose result decides whether the rest of the gesture is delivered.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        Log.d("GuideView", "onTouchEvent: actionMasked=" + action);
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            Log.d("GuideView", "onTouchEvent: x=" + x + ", y=" + y);
            if (guideBeans != null) {
                for (int index = 0; index < guideBeans.size(); index++) {
                    GuideBeanBuilder guideBean = guideBeans.get(index);
                    RectF rectF = guideBean.highlightRect;
                    Log.d("GuideView", "onTouchEvent: rectF=" + rectF);
                    if (x > rectF.left && x < rectF.right && y > rectF.top && y < rectF.bottom) {
                        GuideClickListener clickListener = guideBean.clickListener;
                        if (clickListener != null) {
                            clickListener.onClick();
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds one highlight: its rectangle, its shape, optional arrow, tip, label and view bitmaps,
     * arrow placement and a click listener. The configured instance itself is what GuideView
     * stores, and onDraw and onTouchEvent read its private fields directly.
     */
    public static class GuideBeanBuilder {

        /**
         * 圆形高光区域
         */
        public static final int STYLE_CIRCULAR = 20;
        /**
         * 矩形高光区域
         */
        public static final int STYLE_RECTANGULAR = 21;
        /**
         * 以View的图片作为高光区域
         */
        public static final int STYLE_VIEW = 22;

        /**
         * 指示箭头对齐方向
         */
        private static final int ARROW_ALIGN_TOP_RIGHT = 10;
        private static final int ARROW_ALIGN_BOTTOM_RIGHT = 11;

        /**
         * Used to render the tip text and to look up the status bar height.
         */
        private Context context;

        /**
         * 高光区域位置:相对屏幕左上角
         */
        private RectF highlightRect;

        /**
         * 高光区域的主体图片
         */
        private Bitmap labelBitmap;

        /**
         * 指示箭头的图片
         */
        private Bitmap arrowBitmap;

        /**
         * 引导文字提示的图片
         */
        private Bitmap tipBitmap;

        /**
         * 高光区域的View
         */
        private Bitmap viewBitmap;

        /**
         * 高光图形样式
         */
        private int highlightShape;

        /**
         * 指示箭头的默认位置: 在矩阵的左边为 0, 在矩阵的上面为 1,
         * 在矩阵的右边为 2, 在矩阵的下面为 3
         */
        private int arrowPosition = 3;
        /**
         * The default is not TOP_RIGHT, so unless it is changed the tip and label go below the
         * arrow.
         */
        private int arrowAlign = GuideBeanBuilder.ARROW_ALIGN_BOTTOM_RIGHT;
        //箭头与提示文字间隔
        private int arrowMargin;
        /**
         * Called from onTouchEvent; when null, touches inside the hole do nothing.
         */
        private GuideClickListener clickListener;


        public GuideBeanBuilder(Context context) {
            this.context = context;
        }

        /**
         * 高亮区域对齐方式的控件View, 设置圆形高光区
         *
         * @param alignView 高光对齐方式的View
         * @param padding   高光区域的 margin
         */
        public GuideBeanBuilder highlightView(View alignView, int padding) {
            // Circular hole whose position also subtracts the status bar height.
            return highlightViewWithShape(alignView, padding, GuideBeanBuilder.STYLE_CIRCULAR,
                true);
        }

        /**
         * 高亮区域对齐方式的控件View, 可以设置高光区域的形状
         *
         * @param alignView 高光对齐方式的View
         * @param padding   高光区域的 margin
         */
        public GuideBeanBuilder highlightViewWithShape(View alignView, int padding, int shape,
            boolean filterStatusBar) {
            // A fresh rectangle is made on each call; with a null view it stays empty, so it draws
            // no hole and never matches a touch.
            highlightRect = new RectF();
            this.highlightShape = shape;
            Log.d("GuideView", "setCircleRectF: firstView=" + alignView);
            if (alignView != null) {
                // Snapshot used by STYLE_VIEW; it takes the view's measured size and is null when
                // that size is zero.
                viewBitmap = drawViewToBitmap(alignView);

                int[] locations = new int[2];
                Log.d("GuideView", "run: locations=" + Arrays.toString(locations));
                // Screen coordinates of the view's top-left corner.
                alignView.getLocationOnScreen(locations);
                int viewWidth = alignView.getWidth();
                int viewHeight = alignView.getHeight();
                // The hole is a square with the length of the shorter side, centred along the
                // longer side. Example: a 200×100 view at (50, 300) gives circleR 100, diff 100,
                // left 100, and top 300 minus the status bar.
                int circleR = Math.min(viewWidth, viewHeight);
                int diff = Math.abs(viewWidth - viewHeight);
                int left =
                    locations[0] + (viewWidth > viewHeight ? diff / 2 : 0);
                // 获取状态栏高度
                int statusBarHeight = StringLookup.getStatusBarHeight(context);
                // Subtracting the status bar height turns screen y into the overlay's y when the
                // overlay begins just below the status bar; with false, the screen y is used
                // unchanged.
                if (!filterStatusBar) {
                    statusBarHeight = 0;
                }
                int top = locations[1] - statusBarHeight + (viewWidth < viewHeight ? diff / 2 : 0);
                int right = left + circleR;
                int bottom = top + circleR;
                // Padding grows every side; continuing the example with padding 8 and no status
                // bar offset gives (92, 292, 208, 408).
                highlightRect.set(left - padding, top - padding, right + padding, bottom + padding);
            }
            return this;
        }

        /**
         * 指示箭头的默认位置: 在矩阵的左边为 0, 在矩阵的上面为 1, 在矩阵的右边为 2,
         * 在矩阵的下面为 3
         *
         * @param arrowPositionType 指示箭头的默认位置
         */

        public GuideBeanBuilder setArrowPosition(int arrowPositionType) {
            // onDraw places the arrow for 0, 2, 3 and 4; any other value leaves it at the canvas
            // origin.
            this.arrowPosition = arrowPositionType;
            return this;
        }

        /**
         * A flip of −1 keeps the bitmap; 100 mirrors it top to bottom, 101 left to right, and 102
         * rotates it 90° clockwise. 103 mirrors it top to bottom and then rotates it. Any other
         * code discards the arrow, so no arrow is drawn and the tip and label anchor at the
         * origin; a failed flip also yields null.
         */
        public GuideBeanBuilder setArrowBitmap(Bitmap bitmap, int flip) {
            if (flip != -1 && bitmap != null) {
                switch (flip) {
                    case 100:
                        bitmap = flipBitmap(false, bitmap);
                        break;
                    case 101:
                        bitmap = flipBitmap(true, bitmap);
                        break;
                    case 102:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    case 103:
                        bitmap = flipBitmap(false, bitmap);
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    default:
                        bitmap = null;
                        break;
                }
            } else if (bitmap == null) {
                bitmap = null;
            }
            arrowBitmap = bitmap;
            return this;
        }

        public GuideBeanBuilder setTipText(String tipText) {
            // Builds an off-screen TextView (18 sp text, 10 dp padding, background drawable) and
            // renders it into tipBitmap; if rendering fails, tipBitmap is null and no tip is
            // drawn.
            TextView tv = new TextView(context);
            tv.setTextSize(18);
            tv.setTextColor(StringLookup.getColor(context, "color_333333"));
            tv.setBackgroundResource(R.drawable.guide_mask_text);
            int padding = DisplayUtil.dp2px(context, 10);
            tv.setPadding(padding, padding, padding, padding);
            tv.setText(tipText);
            tipBitmap = getViewBitmap(tv);
            return this;
        }

        /**
         * Only ARROW_ALIGN_TOP_RIGHT (10) changes placement; every other value behaves like the
         * default.
         */
        public GuideBeanBuilder setArrowAlign(int type) {
            this.arrowAlign = type;
            return this;
        }

        public GuideBeanBuilder setClickListener(GuideClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        @Override
        public String toString() {
            return "GuideBeanBuilder: mCircleRectF=" + highlightRect + ", mArrowPositionType=" +
                arrowPosition;
        }
    }

    /**
     * Measures the view with UNSPECIFIED specs to its natural size and lays it out at the origin
     * so the drawing cache gets that size. It then takes a bitmap from the cache before disabling
     * and destroying the cache. On IllegalArgumentException it returns null.
     */
    private static Bitmap getViewBitmap(View addViewContent) {

        addViewContent.setDrawingCacheEnabled(true);

        addViewContent.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0,
            addViewContent.getMeasuredWidth(),
            addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        try {
            Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
            addViewContent.setDrawingCacheEnabled(false);
            addViewContent.destroyDrawingCache();
            return bitmap;
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its measured size; a zero width or height
     * makes createBitmap throw, and null is returned.
     */
    private static Bitmap drawViewToBitmap(View view) {
        try {
            Bitmap bitmap = Bitmap
                .createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
            return null;
        }
    }

    /**
     * 翻转图片
     *
     * @param horizontal 是否水平翻转
     * @param bitmap     原始图片
     */
    private static Bitmap flipBitmap(boolean horizontal, Bitmap bitmap) {
        try {
            Bitmap returnBitmap = Bitmap.createBitmap(bitmap);
            Camera camera = new Camera();
            camera.save();
            Matrix matrix = new Matrix();
            if (horizontal) {
                camera.rotateY(180);
            } else {
                camera.rotateX(180);
            }
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(returnBitmap.getWidth() >> 1, returnBitmap.getHeight() >> 1);

            matrix.postTranslate(returnBitmap.getWidth(), returnBitmap.getHeight());
            return Bitmap.createBitmap(returnBitmap, 0, 0, returnBitmap.getWidth(),
                returnBitmap.getHeight(), matrix, true);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
            return null;
        }
    }

    /**
     * 顺时针旋转图片
     *
     * @param bitmap 原始图片
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            try {
                bitmap = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Invoked from onTouchEvent on a down event inside the entry's rectangle.
     */
    public interface GuideClickListener {

        void onClick();
    }
}
