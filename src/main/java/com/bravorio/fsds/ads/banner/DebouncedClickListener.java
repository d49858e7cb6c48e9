/*
 * Passes every click to onDebouncedClick with a flag marking it rapid when it came soon after an
 * earlier one.
 */
package com.bravorio.fsds.ads.banner;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
        // 判定连续点击的时间范围
        public int intervalMillis=500;
        // 数组长度用于判断最快点击次数
        public long[] clickTimes=new long[2];

        /**
         * Shifts the times left and appends now: with two slots, clicks at 1000 and 1300 ms give
         * 1000 >= 800, rapid; a third at 1900 gives 1300 < 1400, not rapid.
         */
        public final boolean isRapidClick() {
            System.arraycopy(clickTimes , 1 , clickTimes , 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
            if (clickTimes[0] >= (System.currentTimeMillis() - intervalMillis)) {
                // 重置数值
                clickTimes[0] = 0;
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            onDebouncedClick(v, isRapidClick());
        }

        /**
         *  防抖动处理后的点击事件
         *
         * @param v view
         * @param rapidClick 连续点击事件
         */
        public abstract void onDebouncedClick(View v, boolean rapidClick);
    }
