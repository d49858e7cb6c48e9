package com.bravorio.fsds.ads.banner;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravorio.fsds.account.AppItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the picture folder list of the picker page: the folder's newest picture, its name and
 * how many pictures it holds.
 */
public class FolderAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<GroupInfo> folders;
    private final int coverSize;

    public FolderAdapter(Activity activity, List<GroupInfo> folders) {
        this.activity = activity;
        this.folders = folders == null ? new ArrayList<>() : folders;
        this.coverSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                activity.getResources().getDisplayMetrics());
    }

    private static class Holder {
        ImageView cover;
        TextView title;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = coverSize / 8;
            row.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.cover = new ImageView(activity);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.cover, new LinearLayout.LayoutParams(coverSize, coverSize));
            holder.title = new TextView(activity);
            holder.title.setPadding(pad * 2, 0, 0, 0);
            row.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        GroupInfo folder = getItem(position);
        int count = folder.items == null ? 0 : folder.items.size();
        holder.title.setText(folder.title + " (" + count + ")");
        AppItem head = folder.head;
        if (head != null && (head.uri != null || head.path != null)) {
            Glide.with(activity.getApplicationContext())
                    .load(head.uri != null ? head.uri : new File(head.path))
                    .override(coverSize, coverSize)
                    .centerCrop()
                    .into(holder.cover);
        } else {
            holder.cover.setImageDrawable(null);
        }
        return convertView;
    }
}
