/*
 * Shows a translucent hint bar at the top of the screen through the WindowManager, and pops short
 * custom toasts about icon positions. The bar is inflated and styled once in init, which also adds
 * it to the window right away with a 500 ms fade-in. show adds it again only while it has no
 * parent, and dismiss or clear removes it. The bar's confirm button sends a refresh broadcast
 * scoped to the app's package. update and the two show...Hint methods inflate a fresh view on each
 * call and hand it to ToastUtil with a rounded dark background.
 */
package app.home.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import com.bravorio.version.R
import com.bravorio.fsds.account.DisplayUtil
import com.bravorio.fsds.account.ToastUtil

/**
 * 长按图标提示
 */
class BottomHintWindow(val context: Context) {
    /**
     * Inflated with no parent, so its window layout params come from the addView call in init, and
     * show reuses those stored params.
     */
    val hintView: View
    /**
     * Assigned in init before the first addView; every later add and remove goes through this same
     * manager.
     */
    private lateinit var mWindowManager: WindowManager

    companion object {
        /**
         * 发送刷新广播
         */
        @JvmStatic
        private fun sendRefreshBroadcast(view: TextView, v: View) {
            // The action is the app's package name followed by a fixed suffix, so a receiver must
            // register for the same package-prefixed action to hear it.
            view.context.sendBroadcast(Intent(view.context.packageName + ".action.refresh.app"))
        }

    }

    init {
        hintView = LayoutInflater.from(context).inflate(R.layout.layout_pangolin_bottom_hint, null)
        // The confirm button gets a 2 dp rounded rectangle and 14 dp side padding built in code,
        // overriding whatever background and padding the layout gives it.
        hintView.findViewById<TextView>(R.id.go_to_use).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = DisplayUtil.dpToPx(context, 2f).toFloat()
                setColor(context.resources.getColor(R.color.color_37b640))
            }
            setPadding(DisplayUtil.dpToPx(context, 14f), 0, DisplayUtil.dpToPx(context, 14f), 0)
            setTextSize(12f)
            text = context.getString(R.string.sure_save)
            setOnClickListener { sendRefreshBroadcast(this, it) }
        }.also {
            // The close control is hidden, so the bar has no close button of its own and callers
            // remove it with dismiss or clear.
            hintView.findViewById<View>(R.id.hint_close).apply {
                visibility = View.GONE
            }
        }
        // The text is centred in its parent with zero start margin and a 20 dp end margin; the
        // casts require the inflated layout to place this TextView inside a RelativeLayout, or
        // they throw.
        hintView.findViewById<TextView>(R.id.hint_text).apply {
            text = context.getString(R.string.long_click_icon_hint)
            (layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT)
            (layoutParams as RelativeLayout.LayoutParams).marginStart = 0
            (layoutParams as RelativeLayout.LayoutParams).marginEnd = DisplayUtil.dpToPx(context, 20f)
        }

        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams()
        params.format = PixelFormat.TRANSLUCENT
        // Centred horizontally and pinned to the top with zero x and y offsets.
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        params.x = 0
        params.y = 0
        // Width is screen width minus 12 dp: with 12 dp = 36 px, a 1080 px screen gives 1044 px.
        // Height is a fixed 56 dp.
        params.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 12f)
        params.height = DisplayUtil.dpToPx(context, 56f)
        // NOT_FOCUSABLE keeps key input with the window underneath. NOT_TOUCH_MODAL lets touches
        // outside the bar reach the windows behind. LAYOUT_NO_LIMITS lets the window extend past
        // the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        // addView can throw, for example when the context cannot host a window. The exception is
        // only logged, and the bar then stays off screen.
        try {
            mWindowManager.addView(hintView, params)
            val alpha = AlphaAnimation(0f, 1f)
            alpha.duration = 500
            hintView.startAnimation(alpha)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /** Shows the hint again when it is not on screen (init shows it the first time). */
    fun show() {
        // A non-null parent means the view is still attached to the window, and adding it a second
        // time would throw.
        if (hintView.parent != null) {
            return
        }
        try {
            // Reuses the params stored on the view by the earlier addView; if the view has no
            // layout params yet, show returns without adding it.
            mWindowManager.addView(hintView, hintView.layoutParams ?: return)
            val alpha = AlphaAnimation(0f, 1f)
            alpha.duration = 500
            hintView.startAnimation(alpha)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The icon move ended: the long-press hint goes away. */
    fun clear() {
        dismiss()
    }

    /** Tells the user the new icon positions were saved. */
    fun update() {
        showSavePositionHint()
    }

    fun dismiss() {
        try {
            // removeView throws when the view is not attached, as on a second dismiss, so the
            // exception is caught and logged.
            mWindowManager.removeView(hintView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inflates a new view on every call, gives it an 8 dp rounded dark background and passes it to
     * ToastUtil.showCustomToast with a duration argument of 2000.
     */
    fun showSavePositionHint() {
        val view  = LayoutInflater.from(context).inflate(R.layout.layout_save_app_position, null)
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DisplayUtil.dpToPx(context, 8f).toFloat()
            setColor(Color.parseColor("#cc000000"))
        }
        view.background = bg
        ToastUtil.showCustomToast(context, view, 2000)
    }

    /**
     * Follows the same pattern as showSavePositionHint, with another layout, a 7 dp corner radius,
     * a different dark fill and a duration argument of 3000.
     */
    fun showChangePositionHint() {
        val view  = LayoutInflater.from(context).inflate(R.layout.layout_guide_change_position, null)
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DisplayUtil.dpToPx(context, 7f).toFloat()
            setColor(Color.parseColor("#B3000000"))
        }
        view.background = bg
        ToastUtil.showCustomToast(context, view, 3000)
    }
}
