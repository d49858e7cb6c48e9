package com.bravorio.fsds.account.banner;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of {@link CommonAdapter} under the name some pages use.
 */
public abstract class BaseRecyclerAdapter<T> extends CommonAdapter<T> {

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }
}
