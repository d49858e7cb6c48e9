package com.bravorio.fsds.ads.banner;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.account.AppItem;
import com.bravorio.version.R;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures of the device's media store off the main thread, newest first, and hands
 * them to the listener on the main thread as folders: the first folder holds every picture, the
 * others one media-store bucket each. Given a bucket name, only that bucket is read.
 */
public class PhotoLoader {
    private static final String TAG = "PhotoLoader";

    public interface PhotoLoadListener {
        void onPhotosLoaded(List<GroupInfo> folders);
    }

    private final Activity activity;
    private final String bucketName;
    private final PhotoLoadListener listener;

    /** Starts loading at once. */
    public PhotoLoader(Activity activity, String bucketName, PhotoLoadListener listener) {
        this.activity = activity;
        this.bucketName = bucketName;
        this.listener = listener;
        ThreadUtil.execute(this::load);
    }

    private void load() {
        final List<GroupInfo> folders = query();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !activity.isFinishing()) {
                listener.onPhotosLoaded(folders);
            }
        });
    }

    private List<GroupInfo> query() {
        List<GroupInfo> result = new ArrayList<>();
        ArrayList<AppItem> all = new ArrayList<>();
        Map<String, GroupInfo> buckets = new LinkedHashMap<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
        };
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(bucketName)) {
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
            args = new String[]{bucketName};
        }
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = activity.getContentResolver().query(base, projection, selection, args,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                AppItem item = new AppItem();
                long id = cursor.getLong(0);
                item.uri = ContentUris.withAppendedId(base, id);
                item.path = cursor.getString(1);
                item.width = cursor.getInt(4);
                item.height = cursor.getInt(5);
                all.add(item);
                String bucketId = cursor.getString(2);
                if (bucketId == null) {
                    continue;
                }
                GroupInfo group = buckets.get(bucketId);
                if (group == null) {
                    group = new GroupInfo();
                    group.pkg = bucketId;
                    group.title = cursor.getString(3) == null ? "" : cursor.getString(3);
                    group.head = item;
                    group.items = new ArrayList<>();
                    buckets.put(bucketId, group);
                }
                group.items.add(item);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "query: " + e);
        }
        if (all.isEmpty()) {
            return result;
        }
        GroupInfo allGroup = new GroupInfo();
        allGroup.pkg = "";
        allGroup.title = String.format(ResourceUtil2.getString(activity, R.string.user_all_images), all.size());
        allGroup.head = all.get(0);
        allGroup.items = all;
        result.add(allGroup);
        result.addAll(buckets.values());
        return result;
    }
}
