/*
 * Shows a vertical stack of numbered app grids. Each grid is a DragGridView tagged with a 1-based
 * id and wrapped in a RelativeLayout that also holds a yellow marker and a number label. Both the
 * gridViews list and this layout's children are kept in ascending tag order. A grid's apps come
 * from createList, which reads InitialData and, under ChannelChecker.isNeverEnabled, may add a
 * recommended placeholder controlled by visibleFlags and the preference flags that
 * loadEnabledFlags reads. initGridViews builds the grids, refresh reloads or prunes them, and
 * loops that remove grids while iterating subtract the shared removedCount from their index.
 */
package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ui.InitialData;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.ChannelChecker;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.fsds.account.BuiltinAppResources;
import com.bravorio.fsds.account.DisplayUtil;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.core.widget.UidGridView;
import com.bravorio.version.GridSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import device.DeviceUtil;

public class GridViewContainer extends LinearLayout implements ProgressListener {


    public Context context;
    public String packageName;
    public SharedPreferences prefs;

    /**
     * Grids in ascending tag order, matching the order of the wrapper children in this layout;
     * positions shift down whenever a grid is removed.
     */
    public List<DragGridView> gridViews;
    public static final AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * Counts removals since the last reset. initGridViews and refresh zero it and read position i
     * - removedCount, so after one removal, loop step 3 reads position 2.
     */
    public int removedCount;
    /**
     * Set by onProgress; dispatchDraw clears deleted and onLayout clears empty, so each lasts
     * until the next draw or layout pass.
     */
    public boolean deleted;
    public boolean empty;
    /**
     * Second comma-separated field of DensityUtil.getScreenSize, parsed in the constructor; it
     * stays 0 if parsing throws.
     */
    public int limitWidth = 0;
    /**
     * Recomputed by the layout-change listener after every layout change.
     */
    public boolean needScrollToAdd = false;

    /**
     * Flag for slot id i + 1; read and written only under ChannelChecker.isNeverEnabled. A false
     * flag lets addPlaceholder offer a recommended entry and makes getMaxGridViewNum count one
     * extra slot.
     */
    public boolean[] visibleFlags = new boolean[1];
    /**
     * Compact mode (ModeSettings): which grids are expanded and show their apps. Grids past the
     * end of the array count as expanded.
     */
    public boolean[] expanded = new boolean[0];

    public GridViewContainer(Context context) {
        this(context, null);
    }

    public GridViewContainer(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }


    /**
     * Reads limitWidth before building grids. A container inflated as GONE builds none here; init
     * builds them later if gridViews is still empty.
     */
    public GridViewContainer(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        this.context = context;
        this.packageName = context.getPackageName();

        prefs = context.getSharedPreferences("jdoe_gridView_num", Context.MODE_PRIVATE);
        gridViews = new ArrayList<DragGridView>();

        try {
            String splits[] = (DensityUtil.getScreenSize(context)).split(",");
            limitWidth = Integer.parseInt(splits[1]);
        } catch (Exception e) {
            log("e" + e);
        }

        if (this.getVisibility() == GONE) {
            return;
        } else {
            loadEnabledFlags(context);
            initGridViews();
        }


    }

    public boolean isNeedScrollToAdd() {
        return needScrollToAdd;
    }

    public void setNeedScrollToAddPosition(boolean position) {
        this.needScrollToAdd = position;
    }


    /**
     * Clears the deleted flag that onProgress sets, so it holds only until the next draw.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (deleted) {
            deleted = false;
        }
    }

    public final void log(Object obj) {
        Log.d("jdoe", "GridviewContainerLayout:" + obj);
    }

    /**
     * Inserts after every grid whose tag is less than or equal, so the order stays ascending and a
     * duplicate tag goes after its peers; tags [1, 3, 4] plus tag 2 give position 1. A null or
     * non-numeric tag is logged and the grid is not added.
     */
    public final void addGridViewSorted(DragGridView gridView) {
        try {
            int uid = Integer.valueOf(gridView.getTag().toString());
            int index = 0;
            for (int i = 0; i < gridViews.size(); i++) {
                if (Integer.valueOf(gridViews.get(i).getTag().toString()) <= uid) {
                    index++;
                } else {
                    break;
                }
            }
            gridViews.add(index, gridView);
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }

    }

    /**
     * reset gridView layout
     */
    public void resetLayout() {
        // Removes every wrapper and grid, then rebuilds from stored apps; visibleFlags are not
        // reloaded here.
        if (gridViews != null) {
            removeAllViews();
            gridViews.clear();
        }
        initGridViews();
    }

    /**
     * Returns the first id from 1 to the maximum whose built list is empty or, under the channel
     * check, whose flag is false. If none qualifies it returns max + 1, so five filled slots out
     * of five give 6.
     */
    public int getNextUid() {
        int maxSize = getMaxGridViewNum();
        int uid = maxSize + 1;

        for (int i = 0; i < getMaxGridViewNum(); i++) {
            List<AppEntry> list = createList(i + 1);

            boolean has_delete_recomm = false;
            if (ChannelChecker.isNeverEnabled(context)) {
                if (i < visibleFlags.length && !visibleFlags[i]) {
                    has_delete_recomm = true;
                }
            }

            if (list == null || list.size() == 0 || has_delete_recomm) {
                uid = i + 1;
                break;
            }
        }
        log("getNextUid:" + uid);
        return uid;

    }

    /**
     * Removes the grid at this position, with its wrapper, only when its adapter is empty and the
     * wrapper is attached; otherwise it only redraws the grid and returns false. The position must
     * be in range, because gridViews.get throws otherwise.
     */
    public boolean removeGridView(int index) {

        final DragGridView myGridview = gridViews.get(index);

        if (myGridview != null && myGridview.getCount() == 0) {

            View parent = (View) myGridview.getParent();
            if (null == parent) {
                return false;
            }
            removeView(parent);
            gridViews.remove(index);
            removedCount++;

            requestLayout();
            invalidate();
            return true;
        } else {
            gridViews.get(index).notifyAdapterChanged();
        }
        return false;
    }

    /**
     * Works like removeGridView but finds the grid by equality instead of position. Returning
     * right after the list removal stops the for-each loop from stepping over a changed list.
     */
    public boolean removeEmptyGridView(DragGridView grid) {

        final DragGridView myGridview = grid;

        if (myGridview != null && myGridview.getCount() == 0) {

            View parent = (View) myGridview.getParent();
            if (null == parent) {
                return false;
            }
            removeView(parent);

            requestLayout();
            invalidate();
            for (GridView gridView : gridViews) {
                if (myGridview.equals(gridView)) {
                    gridViews.remove(gridView);
                    removedCount++;
                    return true;
                }
            }

        } else {
            grid.notifyAdapterChanged();
        }
        return false;
    }

    /**
     * A null or empty list removes the grid and its wrapper and returns true. Otherwise the grid
     * takes the new list and redraws, returning false. A null grid or a detached wrapper returns
     * false with no change.
     */
    public boolean updateGridView(List list, int i) {

        final DragGridView myGridview = gridViews.get(i);
        log("refreshData  myGridView " + i + " : " + myGridview);

        if (myGridview == null) {
            return false;
        }

        if (list == null || list.size() == 0) {

            View parent = (View) myGridview.getParent();
            log("refreshData  parent " + i + " : " + parent);
            if (null == parent) {
                return false;
            }
            removeView(parent);
            gridViews.remove(i);
            removedCount++;

            requestLayout();
            invalidate();
            return true;
        } else {
            log("refreshData  list" + i + " : " + list + "    " + list.size());
            myGridview.setList(list);
            myGridview.notifyAdapterChanged();
        }

        return false;
    }

    /**
     * Binds the container to the page's context; a container that was inflated hidden builds its
     * grids now.
     */
    public void init(Context context) {
        updateContext(context);
        if (gridViews.isEmpty()) {
            loadEnabledFlags(context);
            initGridViews();
        }
    }

    /** Reloads every grid from the stored apps (see {@link #refresh(boolean)}). */
    public void refresh() {
        refresh(true);
    }

    /**
     * With reload the grids are read again from the stored apps; without, each grid only redraws
     * the apps it has.
     */
    public void notifyChanged(boolean reload) {
        if (reload) {
            refresh(true);
            return;
        }
        for (DragGridView gridView : gridViews) {
            gridView.notifyAdapterChanged();
        }
    }

    /**
     * Calls initServices on each existing grid with the new context; an exception from one grid
     * stops the rest and is only printed.
     */
    public void updateContext(Context context) {
        this.context = context;
        try {
            for (int i = 0; i < gridViews.size(); i++) {
                DragGridView gv = gridViews.get(i);
                if (gv != null) {
                    gv.initServices(context);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two passes. The first creates a grid for every id whose built list is non-empty. The
     * second gives each grid a fresh list and drops it if its adapter is empty, reading position i
     * - removedCount; with grids [1, 2, 3] and grid 1 dropped, step 1 reads position 0.
     */
    public final void initGridViews() {
        try {
            for (int i = 0; i < getMaxGridViewNum(); i++) {
                List<AppEntry> list = createList(i + 1);
                if (list != null && list.size() > 0)
                    addGridView(i + 1);

            }
            int size = gridViews.size();
            removedCount = 0;
            for (int i = 0; i < size; ++i) {
                DragGridView myGridview = gridViews.get(i - removedCount);
                myGridview.setList(createList(Integer.parseInt(myGridview.getTag().toString())));

                removeEmptyGridView(myGridview);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }


    }

    /**
     * Counts slots, not entries: each id from 1 to the maximum adds at most one when its rebuilt
     * list holds the package, compared case-insensitively. Under the channel check, slots whose
     * flag is false are skipped.
     */
    public int countApp(AppItem entry) {
        int count = 0;
        String pkg = entry.getPackageName();
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            List<AppEntry> list = createList(i + 1);

            boolean has_delete_recomm = false;
            if (ChannelChecker.isNeverEnabled(context)) {
                if (i < visibleFlags.length && !visibleFlags[i]) {
                    has_delete_recomm = true;
                }
            }


            if (list == null || list.size() <= 0 || has_delete_recomm) {
                continue;
            }

            for (AppEntry e : list) {
                if (pkg.equalsIgnoreCase(e.getPackageName())) {
                    count++;
                    break;
                }
            }

        }
        return count;
    }

    /**
     * Adds up to grid_num grids, at least one, for ids that have no grid yet and whose built list
     * is empty, scanning upward past the current maximum. With no grids, the first id is added
     * directly; later steps take the general path.
     */
    public void addGridViews(int grid_num) {

        if (grid_num < 1) {
            grid_num = 1;
        }
        try {
            log("addGridView......" + grid_num + "   max size:" + getMaxGridViewNum());
            int widgetCount = 0;
            for (int i = 0; i < getMaxGridViewNum() + grid_num; i++) {
                if (gridViews.size() == 0) {
                    addGridView(i + 1);
                    widgetCount++;
                    if (widgetCount == grid_num) {
                        break;
                    }
                } else {
                    boolean has_grid_num = false;
                    for (int j = 0; j < gridViews.size(); j++) {
                        if (Integer.parseInt(gridViews.get(j).getTag().toString()) == i + 1) {
                            has_grid_num = true;
                            break;
                        }
                    }
                    // Under the channel check, a slot whose flag is false ends the method at once,
                    // even if fewer than grid_num grids were added and whether or not that slot
                    // already has a grid.
                    if (ChannelChecker.isNeverEnabled(context)) {
                        if (i < visibleFlags.length) {
                            if (!visibleFlags[i]) {
                                return;
                            }
                        }
                    }


                    if (!has_grid_num) {
                        log("addGridView3......" + gridViews.size() + "  ==  " + i);
                        List<AppEntry> list = createList(i + 1);

                        if (list == null || list.size() == 0) {
                            addGridView(i + 1);
                            widgetCount++;
                            if (widgetCount == grid_num) {
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the height is unchanged. Otherwise it compares bottom + new height +
     * first child's width (0 without a child) with limitWidth. The listener passes top, bottom and
     * oldBottom here, so 100 + 1500 + 1080 = 2680 against 2400 gives true.
     */
    public final boolean shouldScroll(ViewGroup viewGroup, int bottom, int newMeasureHeight, int oldMeasureHeight) {

        if (newMeasureHeight == oldMeasureHeight) {
            return false;
        }

        View childAt = viewGroup.getChildAt(0);
        int gridWidth = 0;
        if (childAt != null) {
            gridWidth = childAt.getWidth();
        }

        return bottom + newMeasureHeight + gridWidth >= limitWidth;
    }

    /**
     * Builds one slot: a three-column grid inside a RelativeLayout, with a 20dp yellow square and
     * a number label drawn over it. The grid and the wrapper share the id tag and are inserted at
     * their sorted positions. This container becomes the grid's ProgressListener.
     */
    public void addGridView(final int index) {
        RelativeLayout rlOut = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        DragGridView gvOut = new UidGridView(context);
        gvOut.setNumColumns(3);
        gvOut.setHorizontalSpacing((int) (DisplayUtil.dip2px(this.context, 3)));
        gvOut.setVerticalSpacing((int) (DisplayUtil.dip2px(this.context, 3)));
        // Item views cannot take focus, so focus stays with the grid.
        gvOut.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);


        rlParams.setMargins(0, (int) (DensityUtil.dip2px(context, 3)), 0, 0);
        gvOut.setLayoutParams(rlParams);


        gvOut.setTag(index);
        rlOut.addView(gvOut);
        addGridViewSorted(gvOut);
        gvOut.setListener(this);


        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
        ImageView infoIv = new ImageView(context);
        infoParams.setMargins(0, DensityUtil.dip2px(context, 1), 0, 0);
        infoIv.setBackgroundColor(Color.parseColor("#FFD500"));
        infoIv.setLayoutParams(infoParams);
        rlOut.addView(infoIv);

        RelativeLayout.LayoutParams infoTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView indexTv = new TextView(context);
        indexTv.setTextColor(Color.BLACK);
        // Ids of 99 and up get 10sp text with 1dp/4dp margins instead of 12sp with 5dp/2dp. The
        // label shows id + 1, so tag 3 displays 4.
        if (index >= 99) {
            indexTv.setTextSize(10);
        } else {
            indexTv.setTextSize(12);
        }
        indexTv.setText("" + (index + 1));
        infoTextParams.setMargins(DensityUtil.dip2px(context, index < 99 ? 5 : 1f), DensityUtil.dip2px(context, index >= 99 ? 4 : 2), 0, 0);
        indexTv.setLayoutParams(infoTextParams);

        rlOut.addView(indexTv);


        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wrapper gets the id as well, because addLayoutSorted orders children by their tags.
        rlOut.setTag(index);
        rlOut.setBackgroundDrawable(null);

        addLayoutSorted(rlOut, llParams);
    }

    /**
     * Applies the ordering of addGridViewSorted to this layout's children. Every child needs a
     * numeric tag; otherwise the add is logged and skipped.
     */
    public final void addLayoutSorted(RelativeLayout ll, LinearLayout.LayoutParams llParams) {
        try {
            int uid = Integer.valueOf(ll.getTag().toString());
            int index = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (Integer.valueOf(getChildAt(i).getTag().toString()) <= uid) {
                    index++;
                } else {
                    break;
                }
            }
            addView(ll, index, llParams);
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }

    }

    /**
     * Returns null, after printing the exception, when the position is out of range or the grid is
     * not a UidGridView.
     */
    public UidGridView getGridView(int index) {
        UidGridView myGridView = null;
        try {
            myGridView = (UidGridView) gridViews.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myGridView;
    }

    /**
     * Linear search by tag; returns null when no grid has it.
     */
    public DragGridView findGridViewByTag(int tag) {
        for (int i = 0; i < getGridViewListSize(); i++) {
            DragGridView myGridview = gridViews.get(i);
            int gridViewTag = Integer.parseInt(myGridview.getTag().toString());
            if (gridViewTag == tag) {
                return myGridview;
            }
        }
        return null;
    }

    /**
     * Returns the live field, so changes made through it alter the container's own bookkeeping.
     */
    public List<DragGridView> getGridViewList() {
        return gridViews;
    }

    public int getGridViewListSize() {
        return gridViews.size();
    }

    /**
     * Starts from GridSettings.getGridCount. Under the channel check it adds one for every flag
     * except the last, and one for the last only if it is false. With the one-element array and a
     * count of 5, a false flag gives 6 and a true flag gives 5.
     */
    public int getMaxGridViewNum() {
        int maxGrid = GridSettings.getGridCount(context);
        if (ChannelChecker.isNeverEnabled(context)) {
            for (int i = 0; i < visibleFlags.length; i++) {
                if (i >= (visibleFlags.length - 1)) {
                    if (!visibleFlags[i]) {
                        maxGrid++;
                    }
                } else {
                    maxGrid++;
                }
            }
        }

        return maxGrid;
    }

    /**
     * Ids outside 1..max give an empty, mutable list, so addPlaceholder can still append to
     * it.
     */
    public final List<AppEntry> createList(int id) {
        List<AppEntry> list = new ArrayList<AppEntry>();
        log("createList:" + id);
        // The bound depends on visibleFlags, so an id can fall in or out of range after a flag
        // changes.
        if (id > 0 && id <= getMaxGridViewNum()) {
            list = InitialData.getInstance(context).getAppList(-1, id);
        }
        if (ChannelChecker.isNeverEnabled(context)) {
            addPlaceholder(list, id);
        }

        return list;
    }

    /**
     * Does nothing unless the channel check passes, the id has a flag that is false, and the
     * device is not restricted. A non-empty list persists the flag and sets it true instead of
     * adding anything. An empty list gets the built-in recommended entry, typed "1000", when one
     * exists.
     */
    public void addPlaceholder(List<? super AppEntry> list, int id) {
        if (!ChannelChecker.isNeverEnabled(context) || id > visibleFlags.length || visibleFlags[id - 1]) {
            return;
        }

        if (DeviceUtil.isRestricted(context)) {
            return;
        }

        if (!list.isEmpty()) {
            SpM.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm" + id, true);
            visibleFlags[id - 1] = true;
            return;
        }

        AppEntry entry = BuiltinAppResources.getRecommendEntry(context, id);
        if (entry == null) {
            return;
        }

        entry.setType("1000");
        list.add(entry);
    }

    /**
     * The argument is matched against grid tags. The first matching grid is removed if empty, and
     * deleted is set whether or not the removal happened. For ids that have a flag, the flag is
     * persisted and visibleFlags reloaded. empty is set once no grids remain.
     */
    @Override
    public void onProgress(int width) {
        int totalWidget = getGridViewListSize();
        for (int i = 0; i < totalWidget; i++) {
            DragGridView myGridview = gridViews.get(i);
            int gridViewWidth = Integer.parseInt(myGridview.getTag().toString());
            if (gridViewWidth == width) {
                removeGridView(i);
                deleted = true;
                if (width <= visibleFlags.length) {
                    SpM.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm" + width, true);
                    loadEnabledFlags(context);
                }
                break;
            }
        }
        if (getGridViewListSize() == 0) {
            empty = true;
        }
    }

    /**
     * Under the channel check, each flag becomes true when its stored preference is set or
     * BuiltinAppResources reports recommendations disabled; otherwise the flags keep their values.
     */
    public final void loadEnabledFlags(Context context) {
        if (ChannelChecker.isNeverEnabled(context)) {
            for (int i = 0; i < visibleFlags.length; i++) {
                String recomm = "has_delete_recomm_mm" + (i + 1);
                visibleFlags[i] = SpM.getBoolean(context, "has_delete_recomm_mm", recomm, false) || !BuiltinAppResources.isRecommendEnabled(context);

            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (empty) {
            empty = false;
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener is added on each attach. After every layout change it sets
        // needScrollToAdd from shouldScroll.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (shouldScroll(viewGroup, top, bottom, oldBottom)) {
                    needScrollToAdd = true;
                } else {
                    needScrollToAdd = false;
                }

            }
        });
    }


    public void setOnMultiSpaceChangeListener(OnMultiSpaceChangeListener onMultiSpaceChangeListener) {

    }

    /**
     * With b true, each grid's list is rebuilt and updateGridView removes those that come back
     * empty; with b false, every grid with an empty adapter is removed. Returns the number
     * removed, or 0 if anything threw, even after some removals.
     */
    public int refresh(boolean b) {
        int num = 0;
        try {
            removedCount = 0;
            int size = gridViews.size();
            for (int i = 0; i < size; ++i) {


                if (b) {
                    DragGridView myGrid = gridViews.get(i - removedCount);
                    List<AppEntry> list = createList(Integer.parseInt(myGrid.getTag().toString()));
                    if (list != null)
                        updateGridView(list, i - removedCount);
                } else {
                    removeGridView(i - removedCount);
                }
            }
            num = removedCount;
        } catch (Exception e) {
            num = 0;
            e.printStackTrace();
            log(" initView  e:" + e);
        }
        return num;
    }

    public interface OnMultiSpaceChangeListener {

    }

}
