package com.bravorio.fsds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * What each test starts from: the backend replacement running on 127.0.0.1 (once per JVM) and a
 * fresh app process (TestBackend.freshProcess) before each test.
 */
public abstract class AppTestCase {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @Before
    public void startFreshProcess() {
        TestBackend.freshProcess();
    }

    /** Runs the main looper until the condition holds; the app's worker threads run meanwhile. */
    public static void waitFor(BooleanSupplier condition, String what) {
        waitFor(condition, what, 10000, 100, 0);
    }

    /**
     * The same with its own timeout, the clock's step and a real-time pause per step (all in ms):
     * with a pause as long as the step, the clock moves no faster than real time.
     */
    public static void waitFor(BooleanSupplier condition, String what, long timeout, long step, long pause) {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (pause > 0) {
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                Thread.yield();
            }
        }
    }

    /**
     * A finger's tap on the view where the window draws it: the view's window laid out at 1080x1920
     * (the display's size, robolectric.properties),
     * the view scrolled into sight, then DOWN and UP at its centre dispatched to the window's root,
     * and the main looper idled. A control with no room or no word fails here; one under another
     * view gives that view the tap.
     */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** The same, held for a long press (a list or grid starts its long-press timer after the tap timeout). */
    public static void longTap(View view) {
        touch(view, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void touch(View view, long hold) {
        shadowOf(Looper.getMainLooper()).idle(); // a dialog just shown is drawn first
        View root = view.getRootView();
        layOut(root);
        int[] at = center(view);
        if (at[0] < 0 || at[0] >= 1080 || at[1] < 0 || at[1] >= 1920) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            layOut(root);
            at = center(view);
        }
        assertTrue(view + " has no room: " + view.getWidth() + "x" + view.getHeight(),
                view.getWidth() > 0 && view.getHeight() > 0 && view.isShown());
        if (view instanceof TextView && !(view instanceof android.widget.EditText)
                && !(view instanceof android.widget.CompoundButton)) { // a box or switch shows its state
            assertTrue(view + " shows no word", ((TextView) view).getText().length() > 0);
        }
        assertTrue(view + " is drawn off the screen at " + at[0] + "," + at[1],
                at[0] >= 0 && at[0] < 1080 && at[1] >= 0 && at[1] < 1920);
        touchAt(root, at[0], at[1], hold);
    }

    /** DOWN, held for hold ms, and UP at x, y of the laid-out window root, then the item click's wait. */
    public static void touchAt(View root, float x, float y, long hold) {
        long down = SystemClock.uptimeMillis();
        dispatch(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        }
        long up = SystemClock.uptimeMillis();
        dispatch(root, MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        // a list or grid runs its item click once the pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Lays the window root out at the display's 1080x1920. */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        at[0] += view.getWidth() / 2;
        at[1] += view.getHeight() / 2;
        return at;
    }

    private static void dispatch(View root, MotionEvent event) {
        root.dispatchTouchEvent(event);
        event.recycle();
    }
}
