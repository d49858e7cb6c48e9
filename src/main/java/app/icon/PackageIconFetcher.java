/*
 * Glide data fetcher that yields an installed app's icon for a PackageInfo. loadData runs
 * synchronously: it asks AppIconUtil for the icon using the application's PackageManager and hands
 * the result straight to the callback, so GlobalConfig must hold the application before any
 * request.
 */
package app.icon;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.galtenor.kxqp.util.AppIconUtil;

import app.config.GlobalConfig;

public class PackageIconFetcher implements DataFetcher<Drawable> {

    public PackageInfo packageInfo;

    public PackageIconFetcher(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    @Override
    public void loadData(@NonNull Priority priority,
                         @NonNull DataCallback<? super Drawable> callback) {
        PackageManager pm = GlobalConfig.getApplication().getPackageManager();
        Drawable loadIcon = AppIconUtil.getAppIcon(packageInfo.applicationInfo, pm);
        callback.onDataReady(loadIcon);
    }

    /**
     * Nothing is held after loadData, so neither cleanup nor cancel has work to do.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    /**
     * LOCAL marks the icon as on-device data, which Glide uses when choosing what to cache.
     */
    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
