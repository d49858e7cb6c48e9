/*
 * Item decoration for the fragment's RecyclerView; during layout RecyclerView calls the native
 * getItemOffsets for each child, and the insets written into outRect become the spacing around
 * that item.
 */
package com.bravorio.fsds.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 项装饰器类
 * 用于控制列表项之间的间距
 */
public class RecommendItemDecoration extends RecyclerView.ItemDecoration {
    private final MainFragment fragment;

    public RecommendItemDecoration(MainFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public native void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state);
}
