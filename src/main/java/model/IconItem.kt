package model

import android.graphics.Bitmap

/**
 * An icon offered for a clone or a mirror: a drawable ([name] is its resource id), a bitmap
 * ([iconRes]) or a file; [key] names the choice when it is saved.
 */
class IconItem @JvmOverloads constructor(
    val name: Int,
    var iconRes: Bitmap?,
    var iconPath: String?,
    var isSelected: Boolean = false,
    val skipFrontIcon: Boolean = false,
    val isIcon: Boolean = false
) {
    /** Path of a picture the user picked; used as the key of a custom icon. */
    var path: String? = null

    /** True once the user picked a picture for this slot. */
    var isCustom: Boolean = false

    val resId: Int
        get() = name

    val key: String?
        get() = if (isCustom && path != null) path else iconPath

    fun setBitmap(bitmap: Bitmap?) {
        iconRes = bitmap
    }
}
