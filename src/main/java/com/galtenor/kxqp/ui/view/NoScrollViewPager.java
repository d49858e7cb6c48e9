/*
 * Suppresses paging swipes while noScroll is true or AdConfig.dragState is not -1 by returning
 * false from both touch hooks; otherwise ViewPager handles touches as usual.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.bravorio.fsds.account.AdConfig;

/**
 * 禁止滑动的 viewpager
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both conditions are read on every event, so a change applies to the next touch;
        // returning false leaves the gesture to child views.
        if (!noScroll && AdConfig.dragState == -1) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!noScroll && AdConfig.dragState == -1) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }
}
