/*
 * Plays a decoded Movie scaled to the view's width and centered, redrawing itself frame after
 * frame while it is visible. onDraw advances movieTime from the uptime clock, draws the frame and
 * posts the next redraw. Playback is therefore a chain of draw calls that stops when the view is
 * paused or hidden, and restarts when a visibility callback sees the view shown again. setPaused
 * is the shared switch: unpausing resets the clock to frame zero, and pausing freezes on
 * pausedFrame. When looping is off, updateTime pauses on the last frame and calls the
 * OnEndListener once.
 */
package com.bravorio.fsds.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {
    public boolean looping;
    /**
     * Uptime in ms when the current run started; 0 means not started yet, and updateTime fills it
     * in on the next draw.
     */
    public long movieStartTime;
    /**
     * Position in ms within the movie, passed to Movie.setTime.
     */
    public int movieTime;
    public float movieTop;
    public float movieLeft;
    public int movieWidth;
    public int movieHeight;
    /**
     * Ratio of view width to movie width, set in onMeasure.
     */
    public float movieScale;
    public Movie movie;
    public int movieResId;
    public OnEndListener onEndListener;
    /**
     * Frame time shown while paused. It becomes non-zero once a non-looping run ends, which stops
     * the end handling from firing again until resetTime clears it.
     */
    public int pausedFrame;
    /**
     * Declared volatile, so a write from any thread is visible to the drawing code.
     */
    public volatile boolean paused;
    /**
     * Gates invalidateIfVisible; false breaks the redraw chain.
     */
    public boolean visible;


    public interface OnEndListener {
        public void onEnd();
    }
    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        looping = true;
        pausedFrame = 0;
        movieTime = 0;
        visible = true;
        paused = false;
        initView(context, attrs, defStyle);
    }

    public final void drawMovieFrame(Canvas canvas) {
        try {
            if (movie != null) {
                movie.setTime(movieTime);
            }
            // The canvas is scaled before drawing, so the left and top offsets, which are in view
            // pixels, are divided by the scale to land in movie coordinates. With scale 2, a left
            // offset of 10 becomes 5. Any exception while drawing is printed and the frame is
            // skipped.
            canvas.save();
            canvas.scale(movieScale, movieScale);
            if (movie != null) {
                movie.draw(canvas, movieLeft / movieScale, movieTop / movieScale);
            }
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void resetTime() {
        movieStartTime = 0L;
        pausedFrame = 0;
        movieTime = 0;
    }

    @SuppressLint("NewApi")
    public final void invalidateIfVisible() {
        if (visible) {
            // Posting for the next animation frame, rather than redrawing at once, is what drives
            // playback at display rate.
            postInvalidateOnAnimation();
        }
    }

    @SuppressLint("NewApi")
    public final void initView(Context context, AttributeSet attrs, int defStyle) {
        // Movie drawing needs a software layer
        setLayerType(1, null);
    }

    public final void updateTime() {
        // Uptime is used, so time spent in deep sleep does not advance the animation.
        long now = SystemClock.uptimeMillis();
        if (movieStartTime == 0) {
            movieStartTime = now;
        }
        int dur = movie.duration();
        // A zero duration would make the modulo below throw, so it is treated as one second.
        if (dur == 0) {
            dur = 1000;
        }
        // Example: a run started at 5000 and a current time of 7300 with a duration of 1000 give
        // movieTime 300.
        movieTime = (int) ((now - movieStartTime) % dur);
        // This checks elapsed time, not movieTime, because movieTime wraps back to 0 after each
        // pass.
        if (!looping && pausedFrame == 0 && now - movieStartTime >= dur) {
            // dur - 1 is the last frame time, and setPaused(true) copies it into movieTime.
            pausedFrame = dur - 1;
            setPaused(true);
            if (onEndListener != null) {
                Log.v("onEndListener", " :" + movie.duration());
                onEndListener.onEnd();
            }
        }
    }

    public Movie getMovie() {
        return movie;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        if (movie != null) {
            // The running path advances, draws and queues the next frame; the paused path draws
            // the frozen frame once and queues nothing.
            if (!paused) {
                updateTime();
                drawMovieFrame(canvas);
                invalidateIfVisible();
                return;
            }
            drawMovieFrame(canvas);
        }
    }

    @Override // android.view.View
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centers the movie box; when onMeasure gave the movie the full width, movieLeft is 0.
        movieLeft = (getWidth() - movieWidth) / 2.0f;
        movieTop = (getHeight() - movieHeight) / 2.0f;
        // Also refreshes the visible flag from the view's own visibility on each layout.
        this.visible = getVisibility() == View.VISIBLE;
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width(), movieHeight = movie.height();
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Scale as needed to fit in view
            movieScale = 1f / ((float) movieWidth / (float) maxWidth);
            this.movieWidth = maxWidth;
            this.movieHeight = (int) (movieHeight * movieScale);
            if(this.movieHeight > maxHeight){
                this.movieHeight = maxHeight;
            }

            setMeasuredDimension(this.movieWidth, this.movieHeight);
        }
        else{
            // Without a movie, the view takes its suggested minimum size.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override // android.view.View
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen state feeds the same flag, so the redraw chain pauses and resumes with the
        // screen.
        visible = screenState == 1;
        invalidateIfVisible();
    }

    @Override // android.view.View
    @SuppressLint("NewApi")
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override // android.view.View
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    /**
     * A new movie always starts from frame zero, because setPaused(false) resets the clock.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        setPaused(false);
    }

    public void setMovieResource(int resId) {
        this.movieResId = resId;
        // Stores the id, then decodes from the opened raw resource stream.
        setMovieResource(getResources().openRawResource(this.movieResId));
    }

    /**
     * Sets the frame to show. While the movie is running, the next updateTime overwrites it, so it
     * only lasts while paused.
     */
    public void setMovieTime(int time) {
        this.movieTime = time;
        invalidate();
    }

    public void setOnEndListener(OnEndListener l) {
        this.onEndListener = l;
    }

    /**
     * Also forces a new layout, so a newly set movie is measured again.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Unpausing restarts from time zero rather than resuming where playback stopped.
            resetTime();
        } else {
            movieTime = pausedFrame;
        }
        invalidate();
        forceLayout();
        requestLayout();
    }

    public void setMovieResource(String fileName) {
        // If decoding fails the movie stays null, and onDraw then draws nothing.
        movie = Movie.decodeFile(fileName);
        setPaused(false);
    }

    public void setMovieResource(InputStream is) {
        movie = Movie.decodeStream(is);
        setPaused(false);
    }
}
