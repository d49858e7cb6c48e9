/*
 * A RecyclerView holder, made from an inflated layout or a ready view, that caches child views by
 * id after their first lookup.
 */
package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public SparseArray<View> viewCache;
    public View itemView;

    public CommonViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        viewCache = new SparseArray<>();
    }

    public static CommonViewHolder createFromLayout(Context context, ViewGroup parent, @LayoutRes int layout) {
         // attachToRoot is false so the parent only supplies layout params; RecyclerView attaches
         // the view itself.
         View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new CommonViewHolder(context, view, parent);
    }

    public static CommonViewHolder createFromView(Context context, ViewGroup parent, View view) {
        return new CommonViewHolder(context, view, parent);
    }

    /**
     * A missing id stores null, which reads as a miss, so it is searched again on each call; the
     * cast is unchecked.
     */
    public <T extends View> T getView(int viewId) {
         View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }
}
