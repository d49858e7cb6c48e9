/*
 * Factory Glide calls to obtain the PackageInfo-to-Drawable loader; each build returns a fresh
 * stateless PackageIconLoader, and teardown has nothing to release.
 */
package app.icon;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class PackageIconLoaderFactory implements ModelLoaderFactory<PackageInfo, Drawable> {
    @NonNull
    @Override
    public ModelLoader<PackageInfo, Drawable> build(
            @NonNull MultiModelLoaderFactory multiFactory) {
        return new PackageIconLoader();
    }

    @Override
    public void teardown() {

    }
}
