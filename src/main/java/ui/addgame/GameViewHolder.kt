/*
 * Binds one regular game row: alphabetical section headers, the divider, the app icon and name,
 * and either the add button or a batch counter. The adapter calls setBatchMode and
 * setClickListener before bind, because bind reads both to choose the control. Headers come from
 * comparing an item's first sort letter with its neighbours, so the list is expected to be grouped
 * by that letter. An icon missing from the AppInfo is looked up once and then kept on the AppInfo
 * itself.
 */
package ui.addgame

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.util.resource.ResourceUtil
import com.galtenor.kxqp.ui.view.BatchAddingSameAppView
import com.galtenor.kxqp.util.ResourceUtil2
import com.galtenor.kxqp.util.ViewFinder
import com.bravorio.fsds.account.CacheManager
import com.bravorio.version.AppInfo
import com.bravorio.version.GameUtil
import com.bravorio.version.R
import com.galtenor.kxqp.util.ButtonStyler

class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val context = view.context
    val headerLayout: View = view.findViewById(R.id.game_item_header_layout)
    val header2Layout: View = view.findViewById(R.id.game_item_header2_layout)
    val itemLayout: View = view.findViewById(R.id.game_item_ll)
    val headerText: TextView = view.findViewById(R.id.game_item_header)
    val header2Text: TextView = view.findViewById(R.id.game_item_header2)
    val icon: ImageView = view.findViewById(R.id.add_game_iv)
    val addGameText: TextView = view.findViewById(R.id.add_game_tv)
    val addGameButton: View = view.findViewById(R.id.add_game_btn)
    val divider: View = view.findViewById(R.id.list_divider)
    val batchAddingView: BatchAddingSameAppView = view.findViewById(R.id.batch_adding_view)

    private var batchMode = false
    private var clickListener: View.OnClickListener? = null

    /**
     * These fill views are found by resource name through ResourceUtil.getId instead of through
     * R.id.
     */
    val topFill = ViewFinder.findViewById(ResourceUtil.getId(context, "top_fill"), view)
    val header2FillBottom =
        ViewFinder.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_bottom"), view)
    val header2FillTop =
        ViewFinder.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_top"), view)

    /**
     * Shows a placeholder icon until bind supplies the real one, and gives the row its selector
     * background.
     */
    init {
        icon.setImageResource(R.drawable.default_icon)

        ButtonStyler.setBgDrawable(
            itemLayout,
            ResourceUtil2.getDrawable(
                context, R.drawable.app_list_item_selector
            ), "itemLl"
        )
    }

    /**
     * Index 0 always starts a group. Otherwise the uppercased first sortLetters character is
     * compared with the previous item's, so "b" after "A" gives true and "a" after "A" gives
     * false. Every sortLetters must be non-empty because character 0 is read.
     */
    fun isFirstOfLetter(gameInfo: AppInfo, whiteList: List<AppInfo>, index: Int): Boolean {
        return if (index == 0) {
            true
        } else {
            Character.toUpperCase(gameInfo.sortLetters.get(0)) != Character.toUpperCase(
                whiteList.get(index - 1).sortLetters.get(0)
            )
        }
    }

    /**
     * The final item returns false, so it keeps its divider; the last item of each earlier letter
     * group returns true and loses it.
     */
    fun isLastOfLetter(gameInfo: AppInfo, whiteList: List<AppInfo>, index: Int): Boolean {
        return if (index == whiteList.size - 1) {
            false
        } else {
            Character.toUpperCase(gameInfo.sortLetters.get(0)) != Character.toUpperCase(
                whiteList.get(index + 1).sortLetters.get(0)
            )
        }
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun setBatchMode(batchMode: Boolean) {
        this.batchMode = batchMode
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: AppInfo, index: Int, list: List<AppInfo>, hasHotGames: Boolean) {
        // These defaults are set on every bind because a recycled holder may carry state from a
        // previous row.
        ButtonStyler.setVisiable(topFill, View.GONE)
        ButtonStyler.setVisiable(header2FillBottom, View.VISIBLE)
        ButtonStyler.setVisiable(header2FillTop, View.GONE)
        if (isFirstOfLetter(data, list, index)) {
            // The first regular item also shows the second header with a title and the total
            // count, such as "(12)" for 12 games. When hot games sit above it, topFill is shown as
            // well.
            if (index == 0) {
                headerLayout.visibility = View.VISIBLE
                header2Layout.visibility = View.VISIBLE

                headerText.text = data.sortLetters.substring(0, 1)

                if (!hasHotGames) {
                    header2Text.text =
                        context.resources.getString(R.string.all_app) + "(" + list.size + ")"

                } else {
                    ButtonStyler.setVisiable(topFill, View.VISIBLE)
                    header2Text.text =
                        context.resources.getString(R.string.other_app) + "(" + list.size + ")"
                }

            } else {
                headerLayout.visibility = View.VISIBLE
                header2Layout.visibility = View.GONE
                headerText.text = data.sortLetters.substring(0, 1)
            }

        } else {
            headerLayout.visibility = View.GONE
            header2Layout.visibility = View.GONE
        }

        if (isLastOfLetter(data, list, index)) {
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }

        // Looks in CacheManager first and then PackageUtil. A found icon is stored on the AppInfo
        // so later binds skip the lookup. A failure is printed and leaves the icon null, which
        // clears the image.
        if (data.icon == null) {
            try {
                var p = CacheManager.getPackageInfo(data.gameLib)
                if (p == null) {
                    p = pkginfo.PackageUtil.getPackageInfo(context, data.gameLib)
                }
                if (p != null) {
                    data.icon = GameUtil.loadIcon(p.applicationInfo, context.packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        icon.setImageDrawable(data.icon)
        addGameText.text = data.appName
        // Because the button takes no clicks, taps reach the item view's listener set by the
        // adapter.
        addGameButton.isClickable = false

        // Batch mode swaps the add button for the counter and hands the counter the listener from
        // setClickListener.
        if (batchMode) {
            batchAddingView.visibility = View.VISIBLE
            addGameButton.visibility = View.GONE
            if (clickListener != null) {
                batchAddingView.setClickListener(clickListener!!)
            }
        } else {
            addGameButton.visibility = View.VISIBLE
            batchAddingView.visibility = View.GONE
        }
    }

}
