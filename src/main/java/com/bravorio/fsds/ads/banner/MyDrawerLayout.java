/*
 * Extends DrawerLayout with its own back-key and touch-interception behaviour. On back key down, a
 * visible drawer child is closed when unlocked and the key is consumed. Back key up always returns
 * false. ACTION_DOWN is not intercepted while ConnectionChecker.isFlutterShowing reports true.
 */
package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bravorio.fsds.account.ConnectionChecker;

public class MyDrawerLayout extends DrawerLayout {
    public MyDrawerLayout(Context context) {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        android.util.Log.d("MyDrawerLayout", "onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Looks for a drawer child that is currently visible; with none, the back key falls
            // through to the default handling.
            final View drawerView = findVisibleDrawer_2();
            if (drawerView != null) {
                // Tracking starts on key down, and the key is consumed even when a locked drawer
                // stays open.
                event.startTracking();
                if (getDrawerLockMode(drawerView) == LOCK_MODE_UNLOCKED) {
                    closeDrawers();
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        android.util.Log.d("MyDrawerLayout", "onKeyUp()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key up is reported as unhandled without passing through to DrawerLayout.
            return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    private View findVisibleDrawer_2() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Scans children in index order and returns the first drawer that is visible, or null
            // if there is none.
            if (isDrawerView(child) && isDrawerVisible(child)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void closeDrawer(View drawerView) {
        super.closeDrawer(drawerView);
    }


    @Override
    public void closeDrawer(int gravity) {
        super.closeDrawer(gravity);
    }

    public boolean isDrawerView(View view) {
        int gravity = ((LayoutParams)view.getLayoutParams()).gravity;
        int absoluteGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(view));
        // Any horizontal gravity bit in the layout-direction-resolved gravity marks a drawer; for
        // example LEFT is 3 and 3 & 7 = 3, while a child with no horizontal gravity gives 0.
        return (absoluteGravity & 7) != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass still sees every event first, so its own touch state stays updated even
        // when the result is overridden below.
        boolean result = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            // 显示时不拦截按下事件
            boolean flutterShowing = ConnectionChecker.isFlutterShowing(getContext(), false);
            if (flutterShowing){
                return false;
            }
        }
        return result;
    }
}
