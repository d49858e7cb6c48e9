/*
 * Runs an on-screen guide over one target view of a list or grid, using one shared instance whose
 * public fields carry all state between calls. attachTarget or attachTargets must run first: they
 * record the target, add a transparent full-size overlay to its root view and, for attachTargets,
 * capture its bounds and screen position. The icon animations then add views to that overlay and,
 * after a pop and a fade, start a ring animation sized to the target and reveal the secondary
 * view. showHandGuide instead puts a hand image in its own window that taps alternately on two
 * views. hide, reset and release tear everything down.
 */
package com.bravorio.fsds.ads.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravorio.version.FlagHolder;
import com.bravorio.version.R;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.fsds.account.GuideCallback;
import com.bravorio.fsds.account.ScrollContainer;

public class GuideOverlayManager {
    /**
     * Created lazily by getInstance; every caller then shares the same fields, so state left by
     * one screen is seen by the next.
     */
    public static GuideOverlayManager instance;

    public boolean active;
    public View targetView;
    public WindowManager windowManager;
    public ImageView handView;
    public ScrollContainer scrollHelper;
    public WindowManager.LayoutParams windowParams;
    public HandClickDrawable handDrawable;
    public FrameLayout overlayLayer;
    public boolean skipGuide = false;
    public View secondaryView;
    public int[] targetLocation;
    /**
     * Shared by both icon animations' end listeners: false routes the next end to the fade step,
     * true to the ring step. Only release sets it back to false, so a second animation started
     * without release skips its fade.
     */
    public boolean secondPhase = false;
    public AnimationDrawable iconDrawable;
    public int iconSize;
    public int iconSizeRes;
    public int targetLeft;
    public int targetRight;
    public int targetTop;
    public int targetBottom;
    public GuideCallback callback;
    /**
     * Where the hand currently is: 1 is the from point, 3 the to point; reset puts it back to 1.
     */
    public int step = 1;
    /**
     * Pixels the scroll container moved during showHandGuide; subtracted from every hand y so
     * points measured before the scroll still line up.
     */
    public int scrollOffset;

    private GuideOverlayManager() {
    }

    public static GuideOverlayManager getInstance() {

        if (instance == null) {
            synchronized (GuideOverlayManager.class) {
                // The inner check inside the lock stops a caller that waited on the lock from
                // creating a second instance.
                if (instance == null) {
                    instance = new GuideOverlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 播放图标遮罩动画
     */
    public void playIconPulse(Context context) {
        // Raised before the null check, so it is set even when no target is attached; reset and
        // release lower it.
        FlagHolder.flagA = true;

        context.getPackageName();
        // overlayLayer must also exist (attachTarget), since the views below are added to it
        // unchecked.
        if (targetView == null) {
            return;
        }
        ImageView iconView = targetView.findViewById(R.id.item_app_icon);
        final int[] iconPos = new int[2];
        final int[] layoutPos = new int[2];
        iconView.getLocationOnScreen(iconPos);
        targetView.getLocationOnScreen(layoutPos);
        final int icSize = iconView.getWidth();
        final int icHeight = iconView.getHeight();
        final int layoutWidth = targetView.getWidth();
        final int layoutHeight = targetView.getHeight();
        //绘制空白遮罩
        ImageView icon1 = new ImageView(context);
        icon1.setImageDrawable(context.getResources().getDrawable(R.drawable.blank_icon));
        android.widget.FrameLayout.LayoutParams lp1 = new android.widget.FrameLayout.LayoutParams(icSize, icHeight);
        lp1.leftMargin = iconPos[0];
        lp1.topMargin = iconPos[1];
        icon1.setLayoutParams(lp1);
        overlayLayer.addView(icon1);
        //空白透明遮罩
        ImageView icon2 = new ImageView(context);
        icon2.setImageDrawable(context.getResources().getDrawable(R.drawable.blank_light_icon));
        android.widget.FrameLayout.LayoutParams lp2 = new android.widget.FrameLayout.LayoutParams(icSize, icHeight);
        lp2.leftMargin = iconPos[0];
        lp2.topMargin = iconPos[1];
        icon2.setLayoutParams(lp2);
        // Hidden while its scale-up runs; the end listener makes it visible before fading it.
        icon2.setVisibility(View.GONE);
        overlayLayer.addView(icon2);

        // Stage one: icon1 pops from 0 to 1.1 then settles at 1.0, while icon2 grows from 0 to 1.3
        // alongside the pop.
        ObjectAnimator platescale10x = ObjectAnimator.ofFloat(icon1, "scaleX", 0.0f, 1.1f);
        ObjectAnimator platescale10y = ObjectAnimator.ofFloat(icon1, "scaleY", 0.0f, 1.1f);
        ObjectAnimator platescale11x = ObjectAnimator.ofFloat(icon1, "scaleX", 1.1f, 1.0f);
        ObjectAnimator platescale11y = ObjectAnimator.ofFloat(icon1, "scaleY", 1.1f, 1.0f);
        ObjectAnimator icon2scalex = ObjectAnimator.ofFloat(icon2, "scaleX", 0.0f, 1.3f);
        ObjectAnimator icon2scaley = ObjectAnimator.ofFloat(icon2, "scaleY", 0.0f, 1.3f);
        AnimatorSet set = new AnimatorSet();
        set.play(platescale10x).with(platescale10y);
        set.setDuration(300);
        set.play(platescale11x).with(platescale11y).after(platescale10x);
        set.setDuration(100);
        set.play(icon2scalex).with(icon2scaley);
        // Each setDuration call on the set applies to all its child animations, so 100 ms, the
        // value in force at start, is what every animation here runs with.
        set.setDuration(100);
        set.start();
        // The listener is reused: the fade set registers it too, so it runs once per stage, with
        // secondPhase choosing the branch.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!secondPhase) {
                    icon2.setVisibility(View.VISIBLE);
                    icon2.invalidate();
                    ObjectAnimator alphaX = ObjectAnimator.ofFloat(icon1, "alpha", 1.0f, 0.0f);
                    ObjectAnimator alphaY = ObjectAnimator.ofFloat(icon2, "alpha", 1.0f, 0.0f);
                    AnimatorSet set1 = new AnimatorSet();
                    set1.play(alphaX).with(alphaY);
                    set1.setDuration(300);
                    set1.start();
                    set1.removeAllListeners();
                    set1.addListener(this);
                    // Flipped after the fade starts, so the fade's own end call lands in the ring
                    // branch below.
                    secondPhase = true;
                } else {
                    ImageView view = new ImageView(context);
                    // The cast below expects this animation resource to load as an
                    // AnimationDrawable.
                    view.setImageResource(R.anim.round);
                    // The ring covers the whole target layout at its screen position, unlike the
                    // icon-sized views of stage one.
                    android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(layoutWidth, layoutHeight);
                    if (iconPos == null) {
                        return;
                    }
                    lp.leftMargin = layoutPos[0];
                    lp.topMargin = layoutPos[1];
                    view.setBackgroundColor(0);
                    view.setLayoutParams(lp);
                    ViewGroup page = overlayLayer;
                    if (page == null) {
                        return;
                    }
                    page.addView(view);
                    iconDrawable = (AnimationDrawable) view.getDrawable();
                    if (iconDrawable == null) {
                        return;
                    }
                    iconDrawable.start();
                    if (targetView != null) {
                        if (secondaryView != null) {
                            secondaryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

    }

    /**
     * 播放带前景图标的遮罩动画
     */
    public void showGuideWithIcons(Context context) {
        // Unlike playIconPulse, the three icon views use this fixed size rather than the measured
        // icon size.
        iconSize = DensityUtil.dip2px(context, 41f);
        FlagHolder.flagA = true;
        context.getPackageName();
        if (targetView == null) {
            return;
        }
        ImageView iconView = targetView.findViewById(R.id.item_app_icon);
        final int[] iconPos = new int[2];
        iconView.getLocationOnScreen(iconPos);
        //绘制空白遮罩
        ImageView icon1 = new ImageView(context);
        icon1.setImageDrawable(context.getResources().getDrawable(R.drawable.blank_icon));
        android.widget.FrameLayout.LayoutParams lp1 = new android.widget.FrameLayout.LayoutParams(iconSize, iconSize);
        lp1.leftMargin = iconPos[0];
        lp1.topMargin = iconPos[1];
        icon1.setLayoutParams(lp1);
        overlayLayer.addView(icon1);
        //空白透明遮罩
        ImageView icon2 = new ImageView(context);
        icon2.setImageDrawable(context.getResources().getDrawable(R.drawable.blank_light_icon));
        android.widget.FrameLayout.LayoutParams lp2 = new android.widget.FrameLayout.LayoutParams(iconSize, iconSize);
        lp2.leftMargin = iconPos[0];
        lp2.topMargin = iconPos[1];
        icon2.setLayoutParams(lp2);
        icon2.setVisibility(View.GONE);
        overlayLayer.addView(icon2);
        // 应用固定icon
        ImageView icon3 = new ImageView(context);
        // icon3 is revealed together with icon2 but never faded, so it remains until release
        // clears the overlay's children.
        icon3.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_front));
        android.widget.FrameLayout.LayoutParams lp3 = new android.widget.FrameLayout.LayoutParams(iconSize, iconSize);
        lp3.leftMargin = iconPos[0];
        lp3.topMargin = iconPos[1];
        icon3.setLayoutParams(lp3);
        icon3.setVisibility(View.GONE);
        overlayLayer.addView(icon3);
        ObjectAnimator platescale10x = ObjectAnimator.ofFloat(icon1, "scaleX", 0.0f, 1.1f);
        ObjectAnimator platescale10y = ObjectAnimator.ofFloat(icon1, "scaleY", 0.0f, 1.1f);
        ObjectAnimator platescale11x = ObjectAnimator.ofFloat(icon1, "scaleX", 1.1f, 1.0f);
        ObjectAnimator platescale11y = ObjectAnimator.ofFloat(icon1, "scaleY", 1.1f, 1.0f);
        ObjectAnimator icon2scalex = ObjectAnimator.ofFloat(icon2, "scaleX", 0.0f, 1.3f);
        ObjectAnimator icon2scaley = ObjectAnimator.ofFloat(icon2, "scaleY", 0.0f, 1.3f);
        AnimatorSet set = new AnimatorSet();
        set.play(platescale10x).with(platescale10y);
        set.setDuration(300);
        set.play(platescale11x).with(platescale11y).after(platescale10x);
        set.setDuration(100);
        set.play(icon2scalex).with(icon2scaley);
        set.setDuration(100);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!secondPhase) {
                    icon2.setVisibility(View.VISIBLE);
                    icon2.invalidate();
                    icon3.setVisibility(View.VISIBLE);
                    icon3.invalidate();
                    ObjectAnimator alphaX = ObjectAnimator.ofFloat(icon1, "alpha", 1.0f, 0.0f);
                    ObjectAnimator alphaY = ObjectAnimator.ofFloat(icon2, "alpha", 1.0f, 0.0f);
                    AnimatorSet set1 = new AnimatorSet();
                    set1.play(alphaX).with(alphaY);
                    set1.setDuration(300);
                    set1.start();
                    set1.removeAllListeners();
                    set1.addListener(this);
                    secondPhase = true;
                } else {
                    ImageView view = new ImageView(context);
                    view.setImageResource(R.anim.round);
                    // Size comes from captureTargetBounds: edges 20..260 across and 100..180 down
                    // give a 240 by 80 ring.
                    android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(targetRight - targetLeft, targetBottom - targetTop);
                    // Without captureTargetBounds, which only attachTargets calls, there is no
                    // position and the ring is never added.
                    if (targetLocation == null) {
                        return;
                    }
                    lp.leftMargin = targetLocation[0];
                    lp.topMargin = targetLocation[1];
                    view.setBackgroundColor(0);
                    view.setLayoutParams(lp);
                    ViewGroup page = overlayLayer;
                    if (page == null) {
                        return;
                    }
                    page.addView(view);
                    iconDrawable = (AnimationDrawable) view.getDrawable();
                    if (iconDrawable == null) {
                        return;
                    }
                    iconDrawable.start();
                    if (targetView != null) {
                        if (secondaryView != null) {
                            secondaryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Stops and drops the hand animation and returns shared counters and flags to their start
     * values; views, the overlay and the hand window are left alone.
     */
    public void reset() {
        active = false;
        if (handDrawable != null) {
            handDrawable.stop();
            handDrawable = null;
        }
        FlagHolder.flagA = false;
        FlagHolder.flagB = false;
        scrollOffset = 0;
        step = 1;
    }

    /**
     * Builds the overlay only once; targetView must already be set, since the overlay is added to
     * that view's root.
     */
    public final void ensureOverlay(Context context) {
        if (overlayLayer == null) {
            overlayLayer = new FrameLayout(context);
            overlayLayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            overlayLayer.setBackgroundColor(0);
            ViewGroup rootView = (ViewGroup) targetView.getRootView();
            rootView.addView(overlayLayer);
        }
    }

    /**
     * Drops every view reference and stops the ring; clearing secondPhase makes the next icon
     * animation start at stage one, and the next ensureOverlay builds a new overlay.
     */
    public void release() {
        callback = null;
        secondaryView = null;
        targetLocation = null;
        secondPhase = false;
        handView = null;
        scrollHelper = null;
        FlagHolder.flagA = false;
        if (targetView != null) {
            targetView.clearAnimation();
            targetView = null;
        }
        if (overlayLayer != null) {
            overlayLayer.removeAllViews();
            overlayLayer = null;
        }
        if (iconDrawable != null) {
            iconDrawable.stop();
            iconDrawable = null;
        }
    }

    /**
     * Layout edges are relative to the target's parent and serve only for width and height; the
     * screen position goes into targetLocation, whose array is reused across calls.
     */
    public final void captureTargetBounds(Context context) {
        ensureOverlay(context);
        targetLeft = targetView.getLeft();
        targetRight = targetView.getRight();
        targetTop = targetView.getTop();
        targetBottom = targetView.getBottom();
        if (targetLocation == null) {
            targetLocation = new int[2];
        }
        targetView.getLocationOnScreen(targetLocation);
        // Stores the dimension resource id itself, not a pixel size.
        iconSizeRes = R.dimen.app_icon_new_size;
    }

    public void showHandGuide(Context context, View fromView, View toView, ScrollContainer scrollView) {
        skipGuide = false;
        // Without a from view nothing is shown: skipGuide is set and step jumps to 3, and no
        // window or animation is created.
        if (fromView == null) {
            skipGuide = true;
            step = 3;
            return;
        }
        context.getPackageName();
        active = true;
        scrollHelper = scrollView;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        handView = new ImageView(context);
        final int fromX, fromY;
        final int[] pos = new int[2];
        if (!skipGuide) {
            fromView.getLocationOnScreen(pos);
            // The hand points a quarter of the way into each view from its top-left corner: a view
            // at screen (100, 400) sized 200 by 80 gives (150, 420).
            fromX = pos[0] + (fromView.getRight() - fromView.getLeft()) / 4;
            fromY = pos[1] + (fromView.getBottom() - fromView.getTop()) / 4;
        } else {
            fromX = 0;
            fromY = 0;
        }

        toView.getLocationOnScreen(pos);
        final int toX = pos[0] + (toView.getRight() - toView.getLeft()) / 4;
        final int toY = pos[1] + (toView.getBottom() - toView.getTop()) / 4;
        // The hand window is a square twice the open_app_gear_size dimension on each side.
        windowParams.width = (int) context.getResources().getDimension(R.dimen.open_app_gear_size) * 2;
        windowParams.height = (int) context.getResources().getDimension(R.dimen.open_app_gear_size) * 2;
        // Not touchable or focusable, so touches reach the app beneath; LAYOUT_IN_SCREEN with
        // TOP|LEFT gravity lets screen coordinates serve as x and y.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        handDrawable = new HandClickDrawable((AnimationDrawable) context.getResources().getDrawable(R.drawable.hand_click)) {
            // 每轮点击动画结束后在两个位置之间切换手指
            @Override
            public void onCycleEnd() {
                // A cycle can end after release dropped handView; then nothing is moved.
                if (handView == null) {
                    return;
                }

                if (active) {
                    // Each cycle end jumps the hand to the other point and restarts the tap, so
                    // the loop goes from, to, from, and so on while active stays true.
                    if (step == 1) {
                        stop();
                        windowParams.x = toX;
                        windowParams.y = toY - scrollOffset;
                        windowManager.updateViewLayout(handView, windowParams);
                        step = 3;
                        start();
                    } else if (step == 3) {
                        stop();
                        windowParams.x = fromX;
                        windowParams.y = fromY - scrollOffset;
                        windowManager.updateViewLayout(handView, windowParams);
                        step = 1;
                        start();
                    }
                } else {
                    // Once reset has cleared active, the loop stops itself and takes its window
                    // away.
                    stop();
                    active = false;
                    scrollOffset = 0;
                    step = 1;
                    windowManager.removeView(handView);
                }
            }
        };
        handView.setBackgroundDrawable(handDrawable);
        // Scroll position before scrolling, kept to measure how far the container moves.
        final int scrollY = scrollView.getScrollY();
        // The hand window is only added once the container reports this scroll finished.
        scrollView.animateScrollTo(0, scrollView.getBottom() * 2);

        scrollView.setAnimationFinish(new ScrollContainer.AnimationFinishListener() {
            @Override
            public void onFinish(boolean top) {
                // With false from the finish listener, no hand appears.
                if (top) {
                    // Both points were measured before the scroll, so they shift by the distance
                    // scrolled: scrollY 0 before and 300 after gives an offset of 300, and fromY
                    // 1000 becomes 700.
                    scrollOffset = scrollView.getScrollY() - scrollY;
                    windowParams.x = fromX;
                    windowParams.y = fromY - scrollOffset;
                    if (handView != null) {
                        windowManager.addView(handView, windowParams);
                    }
                    if (handDrawable != null) {
                        handDrawable.start();
                    }
                }
            }
        });
    }


    public void attachTarget(Context context, View view) {
        // A target without bounds is enough for playIconPulse, which measures the target itself.
        this.targetView = view;
        ensureOverlay(context);
    }

    public void attachTargets(Context context, View view1, View view2) {
        // Also captures the bounds and position that showGuideWithIcons needs for its ring.
        this.targetView = view1;
        this.secondaryView = view2;
        captureTargetBounds(context);
    }

    /** Whether a guide is on screen (set by show, cleared by hide). */
    public boolean isShowing;

    /**
     * Plays the icon guide over an item of the home grid: the item's layout is highlighted and the
     * front icon (the badge) is shown once the ring starts.
     */
    public void show(Context context, View root, View frontIcon) {
        // A null context or root leaves any earlier guide untouched.
        if (context == null || root == null) {
            return;
        }
        attachTargets(context, root, frontIcon);
        isShowing = true;
        showGuideWithIcons(context);
    }

    /** Removes the guide shown by show and stops the hand loop. */
    public void hide(Context context) {
        isShowing = false;
        // The callback fires before teardown; release then clears it, so a later hide won't call
        // it again unless it is set anew.
        if (callback != null) {
            callback.onGuideFinished();
        }
        // reset() stops the hand loop before its last cycle could take the hand window away.
        if (handView != null && windowManager != null && handView.isAttachedToWindow()) {
            // isAttachedToWindow skips a hand window that was never added, as when the scroll
            // finish never reported true.
            try {
                windowManager.removeView(handView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // reset stops the hand animation first; release then drops the views, the ring and the
        // overlay.
        reset();
        release();
    }
}
