package com.bravorio.fsds.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.SparseArray;

import com.bravorio.fsds.account.AppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Images chosen in the picker page (ImageShowActivity), by slot, until ImagePicker hands them to
 * the page that asked for them; also the picture folders the page lists and the file a camera
 * capture writes to.
 */
public class MediaManager {
    private static final MediaManager INSTANCE = new MediaManager();

    private final SparseArray<AppItem> images = new SparseArray<>();
    private Activity activity;
    private List<GroupInfo> folders = new ArrayList<>();
    private File cameraFile;

    public static MediaManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        images.clear();
        activity = null;
    }

    /** The picker page that is filling the slots. */
    public synchronized void attach(Activity activity) {
        this.activity = activity;
    }

    public synchronized Activity getActivity() {
        return activity;
    }

    /** Puts {@code item} into slot {@code index}; without {@code replace} a filled slot is kept. */
    public synchronized void addImage(int index, AppItem item, boolean replace) {
        if (replace || images.get(index) == null) {
            images.put(index, item);
        }
    }

    public synchronized AppItem getImage(int index) {
        return images.get(index);
    }

    public synchronized List<GroupInfo> getFolders() {
        return folders;
    }

    public synchronized void setFolders(List<GroupInfo> folders) {
        this.folders = folders == null ? new ArrayList<>() : folders;
    }

    /** The file the camera was asked to write to; null when no capture was started. */
    public synchronized File getCameraFile() {
        return cameraFile;
    }

    public synchronized void setCameraFile(File cameraFile) {
        this.cameraFile = cameraFile;
    }

    /** Tells the media store about a new picture so galleries list it. */
    public static void scanFile(Context context, File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }
}
