package com.bravorio.fsds.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.core.AppListSorter;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

import lockmode.LockModeAdapter;

/** The list of the lock mode (see {@link LockMode}): all clones of all spaces in one column. */
public class LockModeView extends RecyclerView {

    public LockModeView(@NonNull Context context) {
        this(context, null);
    }

    public LockModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Shows the current clones again; with reload the list is read again from the stored apps and
     * sorted space by space.
     */
    public void refresh(boolean reload) {
        Adapter<?> adapter = getAdapter();
        if (!(adapter instanceof LockModeAdapter)) {
            return;
        }
        if (reload) {
            ArrayList<AppItem> apps = InitialData.getInstance(getContext()).getItems();
            AppListSorter.sort(getContext(), apps);
            ((LockModeAdapter) adapter).setData(apps);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
