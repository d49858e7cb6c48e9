package com.bravorio.fsds.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling container of the home page. Besides scrolling by touch it can scroll itself in an
 * animation ({@link #animateScrollTo}) and report when that animation ends.
 */
public class ScrollContainer extends ScrollView {

    /** End of an animated scroll; {@code completed} is false when it was cancelled. */
    public interface AnimationFinishListener {
        void onFinish(boolean completed);
    }

    private AnimationFinishListener animationFinish;
    private ValueAnimator animator;

    public ScrollContainer(Context context) {
        super(context);
    }

    public ScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationFinish(AnimationFinishListener listener) {
        this.animationFinish = listener;
    }

    /** Scrolls to y (kept within the content) in an animation of about 400 ms. */
    public void animateScrollTo(int x, int y) {
        if (animator != null) {
            animator.cancel();
        }
        int max = 0;
        if (getChildCount() > 0) {
            max = Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
        }
        int target = Math.max(0, Math.min(y, max));
        animator = ValueAnimator.ofInt(getScrollY(), target);
        animator.setDuration(400);
        animator.addUpdateListener(a -> scrollTo(x, (Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (animationFinish != null) {
                    animationFinish.onFinish(!cancelled);
                }
            }
        });
        animator.start();
    }
}
