/*
 * Stores a list of FeedbackInfo as one Gson JSON string in SpM under
 * "app_info"/"feedback_record_list" and reads it back. It also shows an image full screen in a
 * dimmed popup, and builds a map of feedback tags from a string-array resource. saveFeedbackList
 * and getFeedbackList share that store and key, so a read returns what the last save wrote.
 * showImagePopup casts its context to Activity, so it must be called with an Activity.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import com.galtenor.kxqp.model.FeedbackInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravorio.version.R
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.util.log.LogUtil
import image.PreloadManager

object FeedbackUtil {

    /**
     * Writes the whole list in one go, replacing any earlier value under the key. Serialization or
     * storage errors are only printed, and the old value stays.
     */
    fun saveFeedbackList(context: Context, okFeedbackInfoList: List<FeedbackInfo>?) {
        try {
            val gson = Gson()
            val str = gson.toJson(okFeedbackInfoList)
            LogUtil.debug("CustomerUtil", "saveFeedbackList: $str")
            // An empty result is not written, so the previously stored list is kept.
            if (!TextUtils.isEmpty(str)) {
                SpM.putString(context, "app_info", "feedback_record_list", str)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns an empty list when nothing is stored or when parsing throws.
     */
    fun getFeedbackList(context: Context?): List<FeedbackInfo> {
        val str = SpM.getString(context, "app_info", "feedback_record_list", "")
        LogUtil.debug("CustomerUtil", "getFeedBackList: $str")
        var resultList: List<FeedbackInfo> = ArrayList()
        if (!TextUtils.isEmpty(str)) {
            try {
                val gson = Gson()
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // FeedbackInfo objects rather than generic maps.
                resultList = gson.fromJson(
                    str,
                    object : TypeToken<List<FeedbackInfo>>() {
                    }.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return resultList
    }

    /**
     * 显示全屏图片弹窗
     */
    fun showImagePopup(context: Context, imageUrl: String) {
        Log.d("CustomerUtil", "showImagePopup: $imageUrl")
        // 1. 创建全屏遮罩布局
        val container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Semi-transparent black, so the screen behind stays dimly visible.
            setBackgroundColor(Color.parseColor("#CC000000"))
        }

        // 2. 创建图片视图
        val imageView = ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Converts 24dp to pixels so a dark margin stays around the image at any screen
            // density.
            val padding = DensityUtil.dp2px(context, 24f)
            setPadding(padding, padding, padding, padding)
        }
        container.addView(imageView)

        // Asks PreloadManager to load imageUrl into imageView with its default options.
        PreloadManager.instance.with(context)
            .load(imageUrl)
            .withDefaults()
            .into(imageView)

        // 4. 创建并显示弹窗
        val popupWindow = PopupWindow(
            container,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true
        ).apply {
            // The fourth constructor argument and isFocusable make the popup take focus, so the
            // back key can dismiss it.
            isOutsideTouchable = true
            isFocusable = true
        }

        // 5. 设置点击关闭事件
        container.setOnClickListener { dismissPopup(popupWindow, it) }

        // 6. 显示弹窗
        popupWindow.showAtLocation(
            (context as Activity).findViewById<View>(android.R.id.content),
            Gravity.CENTER,
            0,
            0
        )
    }

    /**
     * Closes the popup; the clicked view plays no part in the result.
     */
    fun dismissPopup(popupWindow: PopupWindow, clickedView: View) {
        popupWindow.dismiss()
    }

    // 解析反馈标签列表
    fun parseFeedbackTags(context: Context): HashMap<Int, String> {
        val hashMap = HashMap<Int, String>()
        try {
            // 从资源文件中获取字符串数组
            val tagList: Array<String> = context.resources.getStringArray(R.array.feedback_tag_list_2)

            for (s in tagList) {
                // dropLastWhile drops trailing empty pieces, so "Bug||" yields one piece and is
                // skipped by the size check.
                val array: Array<String> =
                    s.split("\\|\\|".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()

                if (array.size >= 2) {
                    // A non-numeric id throws, and the catch is outside the loop, so the rest of
                    // the entries are skipped. The caller then gets the map filled so far.
                    val key = array[1].toInt()
                    val value = array[0]
                    hashMap[key] = value
                }
            }
        } catch (e: Exception) {
            Log.e("CustomerUtil", "parse feedbackTagList error", e)
        }

        return hashMap
    }
}
