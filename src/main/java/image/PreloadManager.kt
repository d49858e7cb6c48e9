package image

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Image loading for the app's pages, on top of Glide: `with(context).load(model).into(view)`, with
 * placeholder, error image and rounded corners. A model may be a URL, a file, a resource id, a
 * drawable or an installed app's PackageInfo (its icon). `asFile().load(model).submit().get()`
 * gives the image as a file (an app icon is written to the cache as PNG); it blocks, so it is for
 * background threads.
 */
object PreloadManager {
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    val instance: PreloadManager
        get() = this

    @JvmStatic
    fun with(context: Context): Loader = Loader(context)

    enum class Type { DEFAULT, BITMAP, DRAWABLE, FILE }

    class Loader(private val context: Context) {
        private var type = Type.DEFAULT

        fun asFile(): Loader = apply { type = Type.FILE }

        fun asBitmap(): Loader = apply { type = Type.BITMAP }

        fun asDrawable(): Loader = apply { type = Type.DRAWABLE }

        fun load(model: Any?): Request = Request(context, type, model)
    }

    class Request(private val context: Context, private val type: Type, private val model: Any?) {
        private var options = RequestOptions()

        fun placeholder(resId: Int): Request = apply { options = options.placeholder(resId) }

        fun error(resId: Int): Request = apply { options = options.error(resId) }

        /** Rounded corners, radius in dp. */
        fun setRadius(radiusDp: Int): Request = apply {
            val px = (radiusDp * context.resources.displayMetrics.density + 0.5f).toInt()
            options = options.transform(CenterCrop(), RoundedCorners(maxOf(px, 1)))
        }

        /** The common look of content images: cropped to the view. */
        fun withDefaults(): Request = apply { options = options.centerCrop() }

        private fun glideModel(): Any? = when (model) {
            is PackageInfo -> model.applicationInfo?.loadIcon(context.packageManager)
            else -> model
        }

        fun into(view: ImageView) {
            val manager = Glide.with(view)
            val source = glideModel()
            when (type) {
                Type.BITMAP -> manager.asBitmap().load(source).apply(options).into(view)
                Type.DRAWABLE -> manager.asDrawable().load(source).apply(options).into(view)
                else -> manager.load(source).apply(options).into(view)
            }
        }

        /** The image as a file; null when it cannot be loaded. */
        fun submit(): Future<File?> = executor.submit(Callable { loadFile() })

        private fun loadFile(): File? {
            val source = glideModel()
            if (source is Drawable) {
                val name = (model as? PackageInfo)?.packageName ?: "drawable_${source.hashCode()}"
                return writePng(source, name)
            }
            return try {
                Glide.with(context.applicationContext).asFile().load(source).apply(options).submit().get()
            } catch (e: Exception) {
                null
            }
        }

        private fun writePng(drawable: Drawable, name: String): File? {
            val bitmap = if (drawable is BitmapDrawable && drawable.bitmap != null) {
                drawable.bitmap
            } else {
                val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 192
                val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 192
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    drawable.setBounds(0, 0, width, height)
                    drawable.draw(canvas)
                }
            }
            val dir = File(context.cacheDir, "icons")
            if (!dir.exists() && !dir.mkdirs()) {
                return null
            }
            val file = File(dir, "$name.png")
            return try {
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                file
            } catch (e: Exception) {
                null
            }
        }
    }
}
