/*
 * Slides its content up and down with finger drags by changing the view's own scroll offset. It
 * snaps the content to one of two resting positions: scrollY of -dragRange, with the content
 * pushed down and reported as collapsed, or 0, reported as expanded. dispatchTouchEvent runs first
 * for every event and updates lastY and the per-move delta offsetY. onInterceptTouchEvent and
 * onTouchEvent then read those fields, so that call order is needed. On release, onTouchEvent
 * compares the scroll with the position at touch-down and starts a ScrollAnimation toward the
 * chosen end, and the callback learns the outcome.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mibelor.maid.core.util.StringLookup;
import com.bravorio.fsds.account.DensityUtil;

/**
 * 跟随手势滚动出现隐藏的布局
 */
public class StreamDragLayout extends LinearLayout {
    private Context context;
    private StreamPositionCallBack streamPositionCallBack;

    //是否启动了滑动动画
    private boolean isAnimating;
    /**
     * True while the content is taken to rest at -dragRange; read on every touch-down to pick
     * originPosition, and changed only together with a callback notification.
     */
    boolean isOpen = true;
    /**
     * Distance in pixels between the two resting scroll positions; fixed at construction.
     */
    private int dragRange;
    /**
     * Scroll offset the current gesture started from, -dragRange or 0; ACTION_UP measures the drag
     * against it.
     */
    int originPosition = 0;
    /**
     * Movement since the previous event, negative when the finger moves up; reset to zero on
     * ACTION_UP.
     */
    float offsetY = 0;
    float lastY = 0;

    public StreamDragLayout(Context context) {
        this(context, null);
    }

    public StreamDragLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamDragLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Screen height minus DensityUtil.dp2px(context, 300), so at the collapsed position the
        // content begins dragRange pixels down; a 2400-pixel screen with dp2px returning 900 gives
        // 1500.
        dragRange = StringLookup.getScreenHeight(context)- DensityUtil.dp2px(context, 300);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        Log.d("StreamDragLayout", "dispatchTouchEvent: ev="+y+"mLastY="+lastY+", ev.getActionMasked()="+ev.getActionMasked());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken from isOpen rather than from the live getScrollY(), so it is always one of
                // the two resting values.
                originPosition = isOpen?-dragRange:0;
                lastY = y;
                Log.d("StreamDragLayout", "dispatchTouchEvent: getScrollY()="+getScrollY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is per event, not since touch-down: moving from y=400 to y=390 gives
                // offsetY=-10, and lastY becomes 390.
                offsetY = y - lastY;
                lastY  = y;
                if (Math.abs(offsetY)>5 && originPosition<0 && offsetY < 0) {
                    onInterceptTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                lastY = 0;
                offsetY = 0;
                break;

            default:
                break;
        }
        boolean b = super.dispatchTouchEvent(ev);
        Log.d("StreamDragLayout", "dispatchTouchEvent: dispatchTouchEvent="+b);
        return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = super.onInterceptTouchEvent(ev);
        Log.d("StreamDragLayout", "onInterceptTouchEvent: " + b+",offsetY="+offsetY);
        // Takes the gesture from the children once a single move goes up by more than 5 px while
        // the gesture began at the collapsed position; smaller or downward moves leave the touch
        // with the children.
        if (Math.abs(offsetY)>5 && offsetY < 0 && originPosition<0) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        Log.d("StreamDragLayout", "onTouchEvent: ev="+y+"mLastY="+lastY+", ev.getActionMasked()="+event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("StreamDragLayout", "onTouchEvent: getScrollY()="+getScrollY());
                // Claims the gesture when the touch lands below the displaced content's top edge
                // while the content is pushed down; at scrollY=-1500 a touch at y=1600 is claimed,
                // while one at y=200 falls through to super.
                if (y> -getScrollY() && getScrollY()<0) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolls by -offsetY so the content follows the finger. Upward moves apply only
                // while the result stays under zero: at scrollY=-20 an offsetY of -30 would give
                // 10 and is dropped. Downward moves always apply.
                if (getScrollY() - offsetY<0 || offsetY>=0) {
                    scrollBy(0, (int) -offsetY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                //滑动超过100dp就触发动画
                int a = getScrollY() - originPosition;
                // Threshold that decides between a snap to the target position and the shorter
                // snap below.
                int tenDp = DensityUtil.dp2px(context, 100);
                Log.d("StreamDragLayout", "onTouchEvent: a="+a+",tenDp="+tenDp+",getScrollY()="+getScrollY()+",originPosition="+originPosition);
                // a is the net drag since touch-down: from originPosition -1500 to scrollY -1200
                // gives a=300, a move toward 0.
                if (a != 0) {
                    if (!isAnimating) {
                        //根据a的正负判断应该closed还是expand
                        if (Math.abs(a)>tenDp) {
                            // Beyond the threshold, a negative a animates to -dragRange and a
                            // positive one to 0. Only this branch sets isAnimating, which blocks
                            // another release-triggered animation until onAnimationEnd clears it.
                            ScrollAnimation scrollAnimation = new ScrollAnimation(getScrollY(),a<0?-dragRange:0);
                            scrollAnimation.setDuration(500);
                            scrollAnimation.setInterpolator(new LinearInterpolator());
                            startAnimation(scrollAnimation);
                            isAnimating = true;
                            scrollAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Log.d("StreamDragLayout", "onAnimationEnd: ");
                                    // isOpen and the callback are updated only when a callback is
                                    // registered; a<0 reports collapsed and sets isOpen, otherwise
                                    // expanded.
                                    isAnimating = false;
                                    if (streamPositionCallBack!=null) {
                                        if (a<0) {
                                            streamPositionCallBack.onCollapsed();
                                            isOpen = true;
                                        } else {
                                            streamPositionCallBack.onExpanded();
                                            isOpen = false;
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        } else {
                            // Within the threshold the targets are swapped: a negative a goes to
                            // 0, a positive one to -dragRange. This path neither sets isAnimating
                            // nor notifies the callback.
                            ScrollAnimation scrollAnimation = new ScrollAnimation(getScrollY(),a<0?0:-dragRange);
                            scrollAnimation.setDuration(500);
                            scrollAnimation.setInterpolator(new LinearInterpolator());
                            startAnimation(scrollAnimation);
                        }


                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the scroll offset from the animation clock itself instead of transforming how the view
     * is drawn.
     */
    class ScrollAnimation extends Animation {
        int startPosition;
        int endPosition;
        public ScrollAnimation(int startPosition,int endPosition) {
            this.endPosition = endPosition;
            this.startPosition = startPosition;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear blend of the two offsets: from -1500 to 0 at interpolatedTime 0.5 gives -750.
            float y = startPosition + (endPosition - startPosition) * interpolatedTime;
            Log.d("StreamDragLayout", "applyTransformation: interpolatedTime="+interpolatedTime+", y="+y);
            scrollTo( 0,(int) y );
            // Stops the animation if the scroll ends up above zero; otherwise asks for a redraw so
            // the next frame runs.
            if (getScrollY() > 0){
                cancel();
            } else {
                invalidate();
            }
        }
    }

    public void reset() {
        resetPosition(true);
    }

    /**
     * Always animates from 0 rather than from the current scroll, or jumps straight to -dragRange
     * when scroll is false. The collapsed callback fires at once, before any animation ends.
     */
    public void resetPosition(boolean scroll) {
        if (scroll) {
            ScrollAnimation scrollAnimation = new ScrollAnimation(0,-dragRange);
            scrollAnimation.setDuration(500);
            scrollAnimation.setInterpolator(new LinearInterpolator());
            startAnimation(scrollAnimation);
        } else{
            scrollTo(0,-dragRange);
        }
        if (streamPositionCallBack!=null) {
            streamPositionCallBack.onCollapsed();
            isOpen = true;
        }
    }

    public void setStreamPositionCallBack(StreamPositionCallBack streamPositionCallBack) {
        this.streamPositionCallBack = streamPositionCallBack;
    }

    /**
     * Told which resting position was reached: onCollapsed for -dragRange, onExpanded for 0.
     */
    public interface StreamPositionCallBack {
        void onExpanded();
        void onCollapsed();
    }
}
