package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * The main-page banner carousel: one page per CarouselElement (its view), kept in the order of
 * the elements' index, turning to the next page every few seconds while it holds more than one
 * page and is not paused.
 */
public class AdCarouselPager extends ViewPager {

    public interface PagerUpdateListener {
        void update();
    }

    /** Rotation settings of the carousel. */
    public static class CarouseUtil {
        /** Time a page stays before the carousel turns to the next one. */
        public long intervalMillis = 5000;
        /** A place is kept for an ad page next to the share page (elder mode). */
        public boolean adFourPlaceHolder = false;
    }

    public PagerUpdateListener updateListener;

    private final ArrayList<CarouselElement> elements = new ArrayList<>();
    private final CarouseUtil carouseUtil = new CarouseUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPageChangeListener pageChangeListener;
    private boolean titleMode = true;
    private boolean paused = false;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (!paused && elements.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % elements.size(), true);
            }
            scheduleTurn();
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return elements.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = elements.get(position).view;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };

    public AdCarouselPager(Context context) {
        this(context, null);
    }

    public AdCarouselPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public CarouseUtil getCarouseUtil() {
        return carouseUtil;
    }

    /** Number of pages. */
    public int getCount() {
        return elements.size();
    }

    /**
     * The element at a page. With wrap, a position past the end counts on from the first page
     * (e.g. 5 of 3 pages is page 2); without it such a position gives null.
     */
    public CarouselElement getElement(int position, boolean wrap) {
        if (elements.isEmpty() || position < 0) {
            return null;
        }
        if (wrap) {
            return elements.get(position % elements.size());
        }
        return position < elements.size() ? elements.get(position) : null;
    }

    /** Adds a page in the order of the elements' index; an element without a view is left out. */
    public void addElement(CarouselElement element) {
        if (element == null || element.view == null || elements.contains(element)) {
            return;
        }
        elements.add(element.findInsertIndex(elements), element);
        adapter.notifyDataSetChanged();
        if (updateListener != null) {
            updateListener.update();
        }
        paused = false;
        scheduleTurn();
    }

    /** Title mode shows the title bar over the carousel; ad content turns it off. */
    public void setTitleMode(boolean titleMode) {
        this.titleMode = titleMode;
    }

    public boolean isTitleMode() {
        return titleMode;
    }

    /** The one listener that hears page changes; a new one replaces the previous. */
    public void setPagerChangeListener(OnPageChangeListener listener) {
        if (pageChangeListener != null) {
            removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    private void scheduleTurn() {
        handler.removeCallbacks(turnPage);
        if (!paused && elements.size() > 1) {
            handler.postDelayed(turnPage, carouseUtil.intervalMillis);
        }
    }

    /** Stops turning pages until an element is added again. */
    public void pause() {
        paused = true;
        handler.removeCallbacks(turnPage);
    }

    /** Removes every page. */
    public void clear() {
        elements.clear();
        adapter.notifyDataSetChanged();
        handler.removeCallbacks(turnPage);
    }

    /** Stops the carousel and releases the ads of its pages. */
    public void destroy() {
        pause();
        for (CarouselElement element : elements) {
            if (element.nativeAd != null) {
                element.nativeAd.destory();
            }
        }
    }
}
