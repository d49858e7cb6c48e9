/*
 * Glide model loader that turns a PackageInfo into a load keyed by its package name and served by
 * PackageIconFetcher.
 */
package app.icon;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public class PackageIconLoader implements ModelLoader<PackageInfo, Drawable> {
    @Nullable
    @Override
    public LoadData<Drawable> buildLoadData(@NonNull PackageInfo packageInfo, int width, int height,
        @NonNull Options options) {
        // The cache key uses only packageName, so width, height and options never change it and
        // equal names share one entry.
        return new LoadData<>(new ObjectKey(packageInfo.packageName),
                new PackageIconFetcher(packageInfo));
    }

    @Override
    public boolean handles(@NonNull PackageInfo packageInfo) {
        return true;
    }
}
