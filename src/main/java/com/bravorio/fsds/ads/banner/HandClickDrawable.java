package com.bravorio.fsds.ads.banner;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * The tapping-hand animation of the guide: plays the frames of another AnimationDrawable once per
 * start() and calls {@link #onCycleEnd()} when the last frame has been shown, so the owner can move
 * the hand and start the next cycle.
 */
public abstract class HandClickDrawable extends AnimationDrawable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycleEnd = this::onCycleEnd;
    private int totalDuration;

    public HandClickDrawable(AnimationDrawable frames) {
        if (frames != null) {
            for (int i = 0; i < frames.getNumberOfFrames(); i++) {
                addFrame(frames.getFrame(i), frames.getDuration(i));
                totalDuration += frames.getDuration(i);
            }
        }
        setOneShot(true);
    }

    /** Runs on the main thread after each cycle; usually stop(), move, start(). */
    public abstract void onCycleEnd();

    @Override
    public void start() {
        handler.removeCallbacks(cycleEnd);
        super.start();
        handler.postDelayed(cycleEnd, totalDuration);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(cycleEnd);
        super.stop();
    }
}
