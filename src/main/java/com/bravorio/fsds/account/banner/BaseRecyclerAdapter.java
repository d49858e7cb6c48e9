package com.bravorio.fsds.account.banner;

import android.content.Context;

import com.bravorio.fsds.ads.banner.CommonViewHolder;

import java.util.List;

/**
 * The list adapter of {@link CommonAdapter} under the name some pages use.
 */
public abstract class BaseRecyclerAdapter<T> extends CommonAdapter<T> {

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    /** Position of the row {@code holder} shows, or -1 when it shows none (being removed). */
    public int getAdapterPosition(CommonViewHolder holder) {
        return holder == null ? -1 : holder.getAdapterPosition();
    }
}
