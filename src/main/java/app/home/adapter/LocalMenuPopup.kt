/*
 * Shows a drop-down popup under an anchor view with four rows: tile style, list style, move icons
 * and the vipMember2 page. show rebuilds the row list and the adapter on each call and installs
 * the dismiss listener. The adapter binds each row and routes its click to handleMenuClick, which
 * matches the row by icon id, acts on it and usually dismisses the popup. After any dismissal, the
 * anchor's text is reset to the manager string on a later message-queue turn, if the anchor is a
 * TextView.
 */
package app.home.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.ui.view.BubbleLayout
import com.bravorio.version.FlagHolder
import com.bravorio.version.R
import com.bravorio.fsds.account.DisplayUtil
import com.bravorio.fsds.account.SpStateNative
import com.bravorio.fsds.account.ToastUtil
import com.bravorio.fsds.account.banner.CommonAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder
import com.bravorio.fsds.ads.banner.IconPermissionHelper
import router.PageRouter
import java.util.ArrayList

class LocalMenuPopup(val context: Context) {
    /**
     * Inflated once in init and reused by every show call.
     */
    private val menuView: View
    private val popupWindow: PopupWindow
    companion object {
        @JvmStatic
        fun postManagerLabel(view: View, popup: LocalMenuPopup) {
            // Posting defers the label change until the current dismiss handling has returned.
            view.post {
                setManagerLabel(view, popup)
            }
        }

        @JvmStatic
        fun setManagerLabel(view: View, popup: LocalMenuPopup) {
            if (view is TextView) {
                view.text = popup.context.getString(R.string.manager)
            }
        }

    }

    init {
        menuView = LayoutInflater.from(context).inflate(R.layout.layout_local_menu, null)
        popupWindow = PopupWindow(context)
    }

    /**
     * Tied to one LocalMenuPopup and to the refresh callback passed to show; a new adapter is
     * created on every show.
     */
    class LocalMenuAdapter(list: List<LocalMenu>,
                           val popup: LocalMenuPopup,
                           val runnable: Runnable,
                           context: Context):
        CommonAdapter<LocalMenu>(context, R.layout.item_local_menu, list) {

        companion object {
            /**
             * Gives the nested adapter's companion access to the outer class's private
             * popupWindow.
             */
            @JvmStatic
            private fun getPopupWindow(popup: LocalMenuPopup) = popup.popupWindow

            /**
             * Process the click event.
             */
            @JvmStatic
            fun handleMenuClick(item: LocalMenu, popup: LocalMenuPopup, runnable: Runnable, view: View) {
                // Rows are matched by icon resource id, not by position or title. A row matching
                // no branch still reaches the dismiss at the end.
                when {
                    // Tile and list write the chosen style, then run the callback to refresh
                    item.icon == R.drawable.ic_item_tile -> {
                        // Choosing the style already in use shows a tip and returns early. That
                        // skips the dismiss below, so the popup stays open.
                        if (IconPermissionHelper.isTileMode(popup.context)) {
                            ToastUtil.showToast(popup.context, popup.context.getString(R.string.minify_tips))
                            return
                        }
                        SpStateNative.getInstance().setTileStyle(popup.context, true)
                        runnable.run()
                    }
                    item.icon == R.drawable.ic_item_list -> {
                        if (IconPermissionHelper.isTileMode(popup.context).not()) {
                            ToastUtil.showToast(popup.context, popup.context.getString(R.string.minify_tips2))
                            return
                        }
                        SpStateNative.getInstance().setTileStyle(popup.context, false)
                        runnable.run()
                    }
                    item.icon == R.drawable.ic_item_sort -> {
                        // levelIndex becomes 0 in tile mode and -2 in list mode. Either value
                        // makes DualaidAppViewHolder paint cells green, and the same value is sent
                        // as the uid extra of the switch.button broadcast with behavior 1.
                        FlagHolder.levelIndex =
                        if (IconPermissionHelper.isTileMode(popup.context)) 0 else -2
                        val jmp = Intent(popup.context.packageName + ".action.switch.button")
                        jmp.putExtra("behavior", 1)
                        jmp.putExtra("uid", FlagHolder.levelIndex)
                        popup.context.sendBroadcast(jmp)
                    }
                    item.icon == R.drawable.icon_vip -> {
                        PageRouter.with(popup.context).open("vipMember2")
                    }
                }
                // Reached by every path that does not return early, including the sort row, the
                // VIP row and unmatched rows.
                getPopupWindow(popup).dismiss()
            }

        }

        override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
            val item = datas[position]
            (holder.getView(R.id.item_pop_text) as TextView).setText(item.title)
            (holder.getView(R.id.item_menu_icon) as ImageView).setImageResource(item.icon)
            // The listener captures this row's item at bind time, so a click acts on the row it
            // was bound to.
            holder.itemView.setOnClickListener {
                handleMenuClick(item, popup, runnable, it)
            }
        }

    }

    /**
     * Rebuilds the four rows and a new adapter on every call, so each click uses the runnable
     * passed this time.
     */
    fun show(view: View, runnable: Runnable)  {
        menuView.findViewById<BubbleLayout>(R.id.bubble_layout).apply {
            setShadowLayer(10f)
        }
        val recyclerView = menuView.findViewById<RecyclerView>(R.id.recycle_view_menu)
        val list = ArrayList<LocalMenu>().apply {
            add(LocalMenu(R.drawable.ic_item_tile, context.getString(R.string.style_tile)))
            add(LocalMenu(R.drawable.ic_item_list, context.getString(R.string.style_list)))
            add(LocalMenu(R.drawable.ic_item_sort, context.getString(R.string.pop_move_icon)))
            add(LocalMenu(R.drawable.icon_vip, context.getString(R.string.my_vip2)))
        }
        val adapter = LocalMenuAdapter(list, this, runnable, context)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        popupWindow.contentView = menuView
        // ColorDrawable(0) is fully transparent. Together with a background and isOutsideTouchable
        // set to true, a tap outside dismisses the popup.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isOutsideTouchable = true
        // Replaced on every show. It fires on any dismissal, whether caused by a menu click or an
        // outside tap.
        popupWindow.setOnDismissListener {
            postManagerLabel(view, this)
        }
        // Opens directly below the anchor, shifted 72 dp to the left of the anchor's left edge.
        popupWindow.showAsDropDown(view, -DisplayUtil.dpToPx(context, 72f), 0)
    }
}
