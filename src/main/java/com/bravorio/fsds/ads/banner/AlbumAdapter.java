/*
 * Backs a three-column photo grid whose first cell opens the camera and whose later cells show the
 * entries of items, so every adapter position p above 0 maps to items index p-1. Tapping the
 * camera cell either opens the camera straight away or, when the CAMERA runtime permission is
 * missing, shows a dialog, requests the permission and waits for ImageShowActivity to deliver the
 * result through its PermissionCallback. Photo cells reuse a ViewHolder and load thumbnails with
 * Glide, keyed by the item's uri or path. Taps on a thumbnail are debounced and then passed to the
 * registered OnItemClickListener.
 */
package com.bravorio.fsds.ads.banner;

import com.bravorio.fsds.account.AppItem;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galtenor.kxqp.util.IntentUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.PermissionResultHandler;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册适配器
 */
public class AlbumAdapter extends BaseAdapter {
    /**
     * Host activity, used for inflating views, reading resources, checking and requesting
     * permissions and starting the camera or settings screens.
     */
    public Activity activity;
    /**
     * Never null: the constructor and updateItems both swap a null or empty argument for a new
     * empty list.
     */
    public ArrayList<AppItem> items;
    /**
     * Side length in pixels of each square cell, computed once in the constructor and used both as
     * the row height and as the Glide decode size.
     */
    public int itemSize;//缩放大小
    /**
     * Camera opened through openCamera with request code 1001, both on the direct path and from
     * the permission callback.
     */
    public CameraManager cameraManager;
    /**
     * May be null, in which case thumbnail taps are dropped in dispatchItemClick.
     */
    public OnItemClickListener listener;
    
    public AlbumAdapter(Activity activity, ArrayList<AppItem> items) {
        this.activity = activity;
        if (items == null || items.size() == 0) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        
        this.itemSize = computeItemSize(activity);
        cameraManager = CameraManager.getInstance();
    }
    
    /**
     * 计算item高宽
     */
    public static int computeItemSize(Context context) {
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        int itemSpace = (int) (2 * context.getResources().getDisplayMetrics().density);
        return (screenWidth - itemSpace * 3) / 3;
    }
    
    public class ViewHolder {
        public ImageView iconView;// 缩略图
    }
    
    @Override
    public int getCount() {
        // The extra one is the camera cell, so an empty items list still yields a count of 1.
        return items.size() + 1;
    }
    
    @Override
    public AppItem getItem(int position) {
        // Position 0 is the camera cell and has no AppItem, so callers get null and must not
        // dereference it.
        if (position == 0) {
            // 占位用
            return null;
        } else {
            return items.get(position - 1);
        }
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Separate view types keep the recycler from handing a camera view to a photo position,
        // which the ViewHolder cast in getView depends on; getViewTypeCount must stay at 2 to
        // match.
        return position == 0 ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View itemView = convertView;
        // The camera cell ignores convertView and inflates a fresh layout on every call.
        if (type == 0) {
            // 相机
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_camera_ly, parent, false);
            // 保证每个item都是正方形
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
            // The camera view carries no ViewHolder tag.
            itemView.setTag(null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //6.0之后新特性，运行时权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                        if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//判断是否已经授权
                            // The first runnable only shows a toast; the second one registers the
                            // result callback, requests the permission and shows the tip view.
                            PermissionResultHandler.showPermissionDialog(activity, activity.getResources().getString(R.string.permission_for_main_photo), new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.take_photo_permission));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    final View progressView = PermissionResultHandler.createTipView(activity, R.array.camera);
                                    // The result callback is registered only when the host is an
                                    // ImageShowActivity; for any other host the permission is
                                    // still requested but nothing here reacts to the result.
                                    if(activity instanceof ImageShowActivity){
                                        // Taken just before the request so the callback can
                                        // measure how long the user took to answer.
                                        final long startTime = System.currentTimeMillis();
                                        ((ImageShowActivity) activity).setPermissionCallback(new ImageShowActivity.PermissionCallback() {
                                            @Override
                                            public void onResult(boolean hasPermission) {
                                                PermissionResultHandler.hideTipView(progressView);

                                                long delta = System.currentTimeMillis() - startTime;
                                                // The absolute value keeps the elapsed time
                                                // non-negative even if the wall clock moved
                                                // backwards.
                                                delta = Math.abs(delta);
                                                Log.d("AlbumAdapter", "onResult: " + hasPermission + ", " + delta);
                                                if(hasPermission){
                                                    cameraManager.openCamera(activity, 1001);
                                                }else{
                                                    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
                                                    Log.d("AlbumAdapter", "onResult: shouldShowRequestPermissionRationale = " + shouldShowRequestPermissionRationale);
                                                    // If the permission is denied, a toast is shown when
                                                    // a rationale should be shown or the answer took
                                                    // over 1000ms. Otherwise the app's settings screen
                                                    // is opened. For example, a denial after 200ms with
                                                    // no rationale opens settings, while a denial after
                                                    // 1500ms shows the toast.
                                                    if(shouldShowRequestPermissionRationale || delta > 1000){
                                                        // 没有权限，toast提示
                                                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.take_photo_permission));
                                                    }else{
                                                        Intent intent = IntentUtil.getSettingsIntent(activity.getPackageName());
                                                        if(intent != null){
                                                            activity.startActivity(intent);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    // Request code 1; the tip view is shown after the request is
                                    // issued and hidden again in onResult.
                                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                    PermissionResultHandler.showTipView(activity, progressView);
                                }
                            });
                            // Returning here keeps the camera closed until the permission callback
                            // grants access.
                            return;
                        }
                    }
                    cameraManager.openCamera(activity, 1001);
                }
            });
        } else {
            ViewHolder holder;
            // normal
            if (convertView == null) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_image_self_ly, parent, false);
                // 保证每个item都是正方形
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
                holder = new ViewHolder();
                holder.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Non-null here because photo positions start at 1.
            final AppItem item = getItem(position);
            final ViewHolder finalHolder = holder;
            // The listener is reassigned on every bind so it captures the item and position
            // currently shown by a recycled view.
            holder.iconView.setOnClickListener(v -> dispatchItemClick(finalHolder, item, position, v));

            LogUtil.debug("AlbumAdapter", "path = " + item.path);

            // The uri string takes priority over the path, and the key is stored as the
            // ImageView's tag to record what it currently shows.
            String key = item.uri != null ? item.uri.toString() : item.path;
            // The load is skipped when a recycled view already shows the same key;
            // TextUtils.equals also treats two nulls as equal.
            if(!TextUtils.equals(key, (String) holder.iconView.getTag())){
                holder.iconView.setTag(key);
                // Decodes a center-cropped square of itemSize, shows a quarter-size thumbnail
                // first and caches both source and result on disk. The current drawable serves as
                // placeholder and error image so a rebound cell does not go blank.
                Glide
                        .with(activity.getApplicationContext())
                        .load(item.uri != null ? item.uri : new File(item.path))
                        .override(itemSize, itemSize)
                        .centerCrop()
                        .thumbnail(0.25f)
                        .placeholder(holder.iconView.getDrawable())
                        .error(holder.iconView.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(holder.iconView);
            }
        }
        return itemView;
    }

    /**
     * Keeps the given list itself rather than a copy, then notifies the grid to rebind.
     */
    public void updateItems(ArrayList<AppItem> items){
        if(items == null || items.isEmpty()){
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    private void dispatchItemClick(ViewHolder holder, AppItem item, int pos, View view){
        // A click that GameUtil.isFastClick(500) flags as too soon is ignored.
        if(GameUtil.isFastClick(500)){//判断快速操作
            return;
        }
        if(listener != null){
            // Passes the holder's ImageView, which is the same view the click listener was set on.
            listener.onPhotoItemClick(holder.iconView, item, pos);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onPhotoItemClick(View iv_photo, AppItem item, int pos);
    }
}
