package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.AppShortcutGridAdapter;
import com.bravorio.fsds.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the apps of one space (its tag is the space number) inside GridViewContainer. Each
 * cell shows the app's icon and name.
 */
public class DragGridView extends GridView {
    private final AppAdapter adapter;
    private ProgressListener listener;
    private Context serviceContext;

    public DragGridView(Context context) {
        super(context);
        serviceContext = context;
        adapter = new AppAdapter();
        setAdapter(adapter);
        // a cell starts its clone and a long press opens its menu, as the first grid's cells do
        setOnItemClickListener((parent, view, position, id) ->
                homeAdapter().onAppItemClickWithTrial(false, adapter.getItem(position), null, null, view));
        setOnItemLongClickListener((parent, view, position, id) ->
                homeAdapter().onAppLongClick(adapter.getItem(position), position, view));
    }

    /** The adapter of the home page's first grid, which handles the cells of every space. */
    private AppShortcutGridAdapter homeAdapter() {
        return ((MainActivity) getContext()).getMainFragment().appAdapter;
    }

    /** Inside the home page's scroll view the grid is as tall as all its rows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /** The apps this grid shows. */
    public void setList(List<AppEntry> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /** Redraws the cells after the apps changed. */
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /** The context the grid uses for its cells after the page was recreated. */
    public void initServices(Context context) {
        serviceContext = context;
    }

    /** Receives the progress of an app that this grid is installing. */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public ProgressListener getListener() {
        return listener;
    }

    /** Cells of the grid: icon above name. */
    public class AppAdapter extends BaseAdapter {
        private final List<AppEntry> items = new ArrayList<>();

        public void setItems(List<AppEntry> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AppEntry getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell;
            if (convertView instanceof LinearLayout) {
                cell = (LinearLayout) convertView;
            } else {
                Context context = serviceContext != null ? serviceContext : parent.getContext();
                cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                int size = (int) (48 * context.getResources().getDisplayMetrics().density);
                cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(context);
                name.setGravity(Gravity.CENTER);
                name.setSingleLine(true);
                cell.addView(name);
            }
            AppEntry entry = items.get(position);
            Bitmap icon = entry.getIcon();
            ((ImageView) cell.getChildAt(0)).setImageBitmap(icon);
            ((TextView) cell.getChildAt(1)).setText(entry.getName());
            return cell;
        }
    }
}
