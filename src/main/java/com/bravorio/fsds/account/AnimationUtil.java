package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.fsds.ads.banner.LaunchWindowAnimation;
import com.bravorio.fsds.core.widget.AppAnimator;

/** Stops the animations of the home page when the add or start flow ends. */
public class AnimationUtil {
    /** The start animation window of a clone. */
    public static final int LAUNCH = 1;
    /** The add animation of a grid cell. */
    public static final int ADD = 2;

    /** Stops every running animation. */
    public static void stopAll(Context context) {
        stop(context, LAUNCH);
        stop(context, ADD);
    }

    public static void stop(Context context, int kind) {
        if (kind == LAUNCH) {
            LaunchWindowAnimation.getInstance().dismissDialog();
        } else if (kind == ADD) {
            AppAnimator.getInstance().stopAnimation();
        }
    }
}
