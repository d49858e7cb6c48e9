/*
 * Holds one carousel slot as a BaseAvd: its position index, view, cached values and the native ad,
 * platform and reporting data tied to it. findInsertIndex finds where the slot goes in a list kept
 * in ascending index order, and toString prints most fields for logging; the other fields are
 * plain state that outside code reads and writes.
 */
package com.bravorio.fsds.ads.banner;

import android.util.SparseArray;
import android.view.View;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.NativeAvd;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.ArrayList;

public class CarouselElement extends BaseAvd {

    public int index = 0;
    public SparseArray values = new SparseArray();
    public View view;
    public boolean isUpdated = false;
    public String name;
    public AvdsFactory adsFactory;

    public NativeAvd nativeAd;

    public int adPlat;
    public int requestOrder = 1;

    public String adId;

    public int realAdPlat;

    public boolean statisticImmediately;

    /** Price the slot's ad was bid at; 0 while none is known. */
    public int ad_bid;

    /** 1 once the slot's show has been reported, else 0. */
    public int ad_flag_upload;

    public CarouselElement(int i) {
        this.index = i;
    }

    /**
     * Scans back from min(index, size - 1) for the nearest element with a smaller index and
     * returns the position after it; a null or empty list, or no smaller element, gives 0.
     * Example: indices [0, 2, 5] and this index 3 check 5 at j = 2, then 2 at j = 1, returning 2.
     */
    public int findInsertIndex(ArrayList<CarouselElement> pairs) {
        if (pairs == null) {
            return 0;
        }
        LogUtil.info("Carouselement" ,"this i:"+this.index+" count:"+pairs.size());
        if (pairs.size() == 0) {
            return 0;
        }
        int i = 0;
        for (int j = Math.min(this.index, pairs.size() - 1); j >= 0; j--) {
            LogUtil.info("Carouselement" ,"j:"+j+"  compare "+pairs.get(j).index+" < "+this.index+"  :"+(pairs.get(j).index < this.index));

            if (pairs.get(j).index < this.index) {
                i = j + 1;
                break;
            }
        }
        LogUtil.info("Carouselement" ,"j:"+i);
        return i;
    }




    public int getAd_bid() {
        return ad_bid;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    @Override
    public int getAd_source() {

        return super.getAd_source();
    }

    @Override
    public String toString() {
        return "Carouselement{" +
                "i=" + index +
                ", values=" + values +
                ", view=" + view +
                ", isUpdated=" + isUpdated +
                ", adsFactory=" + adsFactory +
                ", name='" + name + '\'' +
                ", nativeAd=" + nativeAd +
                ", adPlat=" + adPlat +
                ", requestOrder=" + requestOrder +
                ", adId='" + adId + '\'' +
                ", realAdPlat=" + realAdPlat +
                ", statisticImmediately=" + statisticImmediately +
                '}';
    }
}
