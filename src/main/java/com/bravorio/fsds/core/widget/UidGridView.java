package com.bravorio.fsds.core.widget;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.ads.banner.DragGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the clones of one space (its tag is the space uid). It keeps the list it shows, and
 * {@link #installing} is set while a clone is being added to this space.
 */
public class UidGridView extends DragGridView {
    /** True while an app is being added to this grid's space. */
    public boolean installing;
    private final List<AppItem> list = new ArrayList<>();

    public UidGridView(Context context) {
        super(context);
    }

    @Override
    public void setList(List<AppEntry> apps) {
        list.clear();
        if (apps != null) {
            list.addAll(apps);
        }
        super.setList(apps);
    }

    /** The apps this grid shows, in cell order. */
    public List<AppItem> getList() {
        return list;
    }

    /** The cell of the package in space uid, -1 when this grid does not show it. */
    public int indexOf(String pkg, int uid) {
        for (int i = 0; i < list.size(); i++) {
            AppItem app = list.get(i);
            if (app.getUid() == uid && TextUtils.equals(app.getPackageName(), pkg)) {
                return i;
            }
        }
        return -1;
    }
}
