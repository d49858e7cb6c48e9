package com.android.app.content.avds;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of native ads shown as items of the home grid. The platform fills adList; the host asks
 * getCount, binds each item view with registerForViewInteraction and removes an entry when the
 * item at that position goes away.
 */
public class NativeListAvd extends BaseAvd {
    public AvdListCallBack listCallBack;
    public final List<Object> adList = new ArrayList<>();
    public Avds_TongjiData tongjiData;

    public NativeListAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        tongjiData = new Avds_TongjiData(3, getAd_source());
    }

    public void applyNativeAd(Context context, AvdListCallBack callBack) {
        setContext(context);
        this.listCallBack = callBack;
        tongjiData.supplier = getAd_source();
    }

    public int getCount() {
        return adList.size();
    }

    public Object getAd(int position) {
        if (position < 0 || position >= adList.size()) {
            return null;
        }
        return adList.get(position);
    }

    public void remove(int position) {
        if (position >= 0 && position < adList.size()) {
            adList.remove(position);
        }
    }

    /**
     * Binds an item view to its ad: a tap on clickView (or the whole view when null) is reported
     * as a click on that ad's position.
     */
    public void registerForViewInteraction(View view, View clickView, Object adData) {
        if (view == null) {
            return;
        }
        View target = clickView != null ? clickView : view;
        target.setOnClickListener(v -> {
            int position = adList.indexOf(adData);
            if (listCallBack != null) {
                listCallBack.onAdclick(tongjiData, NativeListAvd.this, position);
            }
        });
    }

    @Override
    public void destory() {
        super.destory();
        adList.clear();
        listCallBack = null;
    }
}
