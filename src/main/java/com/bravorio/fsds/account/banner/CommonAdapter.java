package com.bravorio.fsds.account.banner;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.ads.banner.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list, one layout per row; rows are {@link CommonViewHolder}s and a
 * subclass only binds them. {@code mDatas} is the list passed in (not a copy), so a caller may
 * change it and call notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    public Context mContext;
    public int mLayoutId;
    public List<T> mDatas;

    public CommonAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas == null ? new ArrayList<>() : datas;
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CommonViewHolder.createFromLayout(mContext, parent, mLayoutId);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /** Position of the row {@code holder} shows, or -1 when it shows none (being removed). */
    public int getAdapterPosition(CommonViewHolder holder) {
        return holder == null ? -1 : holder.getAdapterPosition();
    }

    /** Replaces the rows with {@code datas} and redraws. */
    public void upDateData(List<T> datas) {
        mDatas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }
}
