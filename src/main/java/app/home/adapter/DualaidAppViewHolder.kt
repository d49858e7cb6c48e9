/*
 * Binds one app entry of the home grid. It sizes the cell to a third of the screen width, picks
 * the background and the red-point badge, sets the label and resolves the icon. Icon lookup tries
 * the bitmap already on the AppInfo, then an ImageCache entry keyed by package name plus uid, then
 * a bitmap parsed from a resource name, and finally an asynchronous load through GlideUtil. That
 * load's callback stores the merged icon on the AppInfo and in the cache. Because holders are
 * recycled, bindData records the bound AppInfo so a late callback can check that the holder still
 * shows the same app.
 */
package app.home.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.util.resource.ResourceUtil
import com.galtenor.kxqp.callback.ImageLoadingListener
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.ui.ScreenChangeHelper
import com.galtenor.kxqp.util.AppIconUtil
import com.galtenor.kxqp.util.GlideUtil
import com.bravorio.version.FlagHolder
import com.bravorio.version.R
import com.bravorio.version.AppInfo
import com.bravorio.fsds.account.GlobalConfigManager
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.fsds.account.DisplayUtil
import com.bravorio.fsds.account.ImageCache
import com.bravorio.fsds.account.TimeFormatter
import com.bravorio.fsds.ads.banner.GuideOverlayManager
import com.bravorio.fsds.app.platforms.ASM
import com.bravorio.fsds.common.SpM
import app.abtest.ABTestManager
import app.config.GlobalConfig
import viewholder.AppViewHolder
import model.ListItem
import items.AppItem
import java.io.File

class DualaidAppViewHolder(view: View) : AppViewHolder(view) {
    val iconView: ImageView = view.findViewById(R.id.item_app_icon)
    private val nameView: TextView = view.findViewById(R.id.tv_item_name)
    private val redPointView: ImageView = view.findViewById(R.id.iv_red_point)
    /**
     * Set at the start of each bindData. ImageLoadCallback compares it by identity to drop icons
     * that arrive after the holder has been rebound to another app.
     */
    private var boundApp: AppInfo? = null

    override fun bindData(data: ListItem) {
        // Items that are not AppItem are ignored, and the holder keeps whatever it showed before.
        if (data !is AppItem) return
        val context = itemView.context
        val apkInfo = data.getAppInfo()
        boundApp = apkInfo
        val padding = DensityUtil.dpToPx(context, 18f)
        // Posted to the view's message queue, so the guide overlay attaches after this bind has
        // returned rather than in the middle of it.
        if (apkInfo.needsGuide()) {
            itemView.post { launchAcceleratorTip(context, this) }
        }
        Log.d("DualaidAppsViewHolder", "updateView: ${FlagHolder.levelIndex}")
        // Any levelIndex other than -1 paints the cell green. LocalMenuPopup's sort row sets it to
        // 0 or -2, so both of those values give the green background.
        if (FlagHolder.levelIndex != -1) {
            itemView.setBackgroundColor(Color.parseColor("#E7FFE7"))
        } else {
            itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        }
        // Each cell's height is (real screen width - 18 dp) / 3. With 18 dp = 54 px on a 1080 px
        // screen, that is (1080 - 54) / 3 = 342 px. Only the height is written here.
        val width = (ScreenChangeHelper.getRealScreenWidth(context) - padding) / 3
        var params = itemView.layoutParams as RecyclerView.LayoutParams
        params.height = width
        var isCanShowRedPoint =
            ASM.hasRedPoint(context, apkInfo)
        // True once the saved new-user time is no longer within one day, as judged by
        // TimeFormatter.isWithinDays.
        val isNeedForbidRedPoint = !TimeFormatter.isWithinDays(
            GlobalConfig.getNewUserTime(context),
            1
        )

        // For the main WeChat space the saved login flag can force the red point on
        if (ABTestManager.isSuppressed() && isNeedForbidRedPoint) {
            // Read only when both conditions hold; with the default false, the badge decision from
            // hasRedPoint stays as it was.
            val buttonValue = SpM.getBoolean(
                context,
                "abi_config",
                "w_login_real_0",
                false
            )
            // Applies only to uid 0 of this one package name; the stored flag can turn the badge
            // on but never turns it off.
            if (TextUtils.equals(apkInfo.getPackageName(), "com.tencent.mm") && apkInfo.getUid() == 0) {
                if (buttonValue!!) {
                    isCanShowRedPoint = true
                }
            }
        }
        redPointView.setImageResource(R.drawable.notifice_point)
        redPointView.visibility = if (isCanShowRedPoint) View.VISIBLE else View.GONE
        // Status 1 shows the waiting-install label instead of the app name.
        if (apkInfo.getStatus() == 1) {
            nameView.setText(R.string.waitting_install)
        } else {
            val fullName = apkInfo.getAppName() ?: ""
            // The independent suffix is appended only when not in multi-app mode, the
            // independent-group setting is checked and this app's independent flag is 1.
            val name = if (!DualaidApkInfoUser.isMultiApp() && GlobalConfigManager.isIndependentGroupChecked(context)
                && apkInfo.getIndependentFlag() == 1
            ) {
                fullName + context.getString(R.string.app_independent)
            } else {
                fullName
            }
            nameView.text = name
        }
        var bitmap = apkInfo.getIconBitmap()
        val iconPath = apkInfo.getIconPath()
        Log.d("DualaidAppsViewHolder", "updateView: iconBitmap = $bitmap, appIconPath = $iconPath")
        // The cache key is the package name with the uid appended directly, so package pkg with
        // uid 3 gives pkg3. The same key is written below and in ImageLoadCallback.
        val cachedIcon = ImageCache.getInstance(context).get("${apkInfo.getPackageName()}${apkInfo.getUid()}")
        // A bitmap already stored on the AppInfo takes precedence over the cache.
        if (bitmap == null) {
            bitmap = cachedIcon
        }
        // A path with no separator is treated as a resource name for ResourceUtil.getBitmap. A
        // parse failure is logged and leaves bitmap null, which leads to the async load.
        if (bitmap == null && !iconPath!!.contains(File.separator)) {
            try {
                val parsedBitmap = ResourceUtil.getBitmap(context, iconPath)
                bitmap = parsedBitmap
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (TextUtils.equals(apkInfo.getPackageName(), "com.mm.tencent.unblock")) {
            iconView.setImageResource(R.drawable.icon_account_unblock)
        } else if (bitmap != null && bitmap === cachedIcon) {
            iconView.setImageBitmap(bitmap)
        } else if (bitmap != null) {
            val combinedBitmap = DisplayUtil.mergeIcons(context, bitmap, R.drawable.icon_front_mirror,
                apkInfo.getUid(), Color.BLACK)
            // The merged icon is written back to the AppInfo and the cache, so later binds of this
            // app find it without merging.
            apkInfo.setIconBitmap(combinedBitmap)
            ImageCache.getInstance(context).put("${apkInfo.getPackageName()}${apkInfo.getUid()}", combinedBitmap)
            iconView.setImageBitmap(combinedBitmap)
        } else if (TextUtils.equals(apkInfo.getPackageName(), "com.mm.tencent.unblock")) {
            iconView.setImageResource(R.drawable.icon_account_unblock)
        } else {
            // When nothing is found locally, GlideUtil gets the drawable id of this package's
            // default icon name and reports the loaded bitmap to ImageLoadCallback.
            val placeholder = AppIconUtil.getDefaultIconName(apkInfo.getPackageName())
            GlideUtil.setImageDrawable(
                context, apkInfo, iconView, ResourceUtil.getIdOfDrawable(context, placeholder), false, true,
                ImageLoadCallback(context, apkInfo, this)
            )
        }
    }

    companion object {
        /**
         * Attaches the guide overlay to this holder's itemView and then plays the icon pulse, in
         * that order.
         */
        private fun launchAcceleratorTip(it: Context, holder: DualaidAppViewHolder) {
            val guideManager = GuideOverlayManager.getInstance()
            guideManager.attachTarget(it, holder.itemView)
            guideManager.playIconPulse(it)
        }
    }

    /**
     * It holds the holder and sets the icon only while the holder is still bound to the same app.
     */
    private class ImageLoadCallback(
        val cxt: Context,
        val userApkInfo: AppInfo,
        val holder: DualaidAppViewHolder
    ) : ImageLoadingListener {
        /**
         * Runs when the async load finishes. The AppInfo and the cache are updated even if the
         * holder has moved on, but the ImageView is set only when boundApp is still this same
         * AppInfo object.
         */
        override fun onLoadingComplete(bitmap: Bitmap) {
            Log.d("DualaidAppsViewHolder", "onLoadingComplete: ")
            val combinedBitmap = DisplayUtil.mergeIcons(cxt, bitmap, R.drawable.icon_front_mirror,
                userApkInfo.getUid(), Color.BLACK)
            userApkInfo.setIconBitmap(combinedBitmap)
            ImageCache.getInstance(cxt).put("${userApkInfo.getPackageName()}${userApkInfo.getUid()}", combinedBitmap)
            if (holder.boundApp === userApkInfo) {
                holder.iconView.setImageBitmap(combinedBitmap)
            }
        }

        /**
         * Only logs; nothing is cached or set on the view in this case.
         */
        override fun onLoadingFailed() {
            Log.d("DualaidAppsViewHolder", "onLoadingFailed: ")
        }
    }
}
