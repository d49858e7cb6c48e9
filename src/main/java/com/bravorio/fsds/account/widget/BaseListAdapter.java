package com.bravorio.fsds.account.widget;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.ads.banner.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list where every item uses one layout. Subclasses fill the views in
 * onBindViewHolder through {@link CommonViewHolder#getView(int)}.
 */
public class BaseListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected final Context mContext;
    protected final int mLayoutId;
    protected final List<T> mDatas;

    public BaseListAdapter(Context context, @LayoutRes int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas != null ? datas : new ArrayList<>();
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CommonViewHolder.createFromLayout(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
