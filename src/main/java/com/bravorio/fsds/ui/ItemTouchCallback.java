/*
 * ItemTouchHelper callback for drag and swipe in a RecyclerView, holding the fragment, with all
 * five overrides native. ItemTouchHelper asks getMovementFlags which directions a holder may move,
 * calls onMove while a dragged item passes over a target, and calls onSwiped once a swipe
 * completes.
 */
package com.bravorio.fsds.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖拽回调
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final MainFragment fragment;

    public ItemTouchCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder);

    @Override
    public native boolean isLongPressDragEnabled();

    @Override
    public native boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target);

    @Override
    public native void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);

    /**
     * ItemTouchHelper calls this while a dragged view is past the list edge, and the returned int
     * is the auto-scroll step in pixels.
     */
    @Override
    public native int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
                                            int totalSize, long msSinceStartScroll);
}
