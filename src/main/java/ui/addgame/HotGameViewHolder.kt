/*
 * Binds one row of the hot-game section, which has no letter headers. Only its first row shows a
 * section title, and every row but the last shows a divider. Like the regular row, it expects
 * setBatchMode and setClickListener before bind and caches a looked-up icon on the AppInfo. The
 * adapter passes the index into hotGames together with that whole list.
 */
package ui.addgame

import com.bravorio.fsds.account.CacheManager

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.util.resource.ResourceUtil
import com.galtenor.kxqp.ui.view.BatchAddingSameAppView
import com.galtenor.kxqp.util.ResourceUtil2
import com.galtenor.kxqp.util.ViewFinder
import com.bravorio.version.AppInfo
import com.bravorio.version.GameUtil
import com.bravorio.version.R
import com.galtenor.kxqp.util.ButtonStyler

class HotGameViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val context = view.context
    val headerLayout: View = view.findViewById(R.id.game_item_header_layout)
    val header2Layout: View = view.findViewById(R.id.game_item_header2_layout)
    val itemLayout: View = view.findViewById(R.id.game_item_ll)
    val header2Text: TextView = view.findViewById(R.id.game_item_header2)
    val icon: ImageView = view.findViewById(R.id.add_game_iv)
    val addGameText: TextView = view.findViewById(R.id.add_game_tv)
    val addGameButton: View = view.findViewById(R.id.add_game_btn)
    val divider: View = view.findViewById(R.id.list_divider)
    val batchAddingView: BatchAddingSameAppView = view.findViewById(R.id.batch_adding_view)

    private var batchMode = false
    private var clickListener: View.OnClickListener? = null

    /**
     * Found by resource name through ResourceUtil.getId rather than through R.id.
     */
    val topFill = ViewFinder.findViewById(ResourceUtil.getId(context, "top_fill"), view)
    val header2FillBottom =
        ViewFinder.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_bottom"), view)
    val header2FillTop =
        ViewFinder.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_top"), view)

    companion object {}

    /**
     * Shows a placeholder icon until bind sets the real one, and applies the row's selector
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

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun setBatchMode(batchMode: Boolean) {
        this.batchMode = batchMode
    }

    @SuppressLint("SetTextI18n")
    fun bind(gameInfo: AppInfo, index: Int, whiteList: List<AppInfo>) {
        // Defaults for every row, reset because holders are recycled; the first row overrides them
        // below.
        ButtonStyler.setVisiable(topFill, View.GONE)
        ButtonStyler.setVisiable(header2FillBottom, View.VISIBLE)
        ButtonStyler.setVisiable(header2FillTop, View.GONE)
        // Only the first hot row carries the section title. It shows the top fill and hides the
        // bottom one, the reverse of the defaults.
        if (index == 0) {
            ButtonStyler.setVisiable(header2FillBottom, View.GONE)
            ButtonStyler.setVisiable(header2FillTop, View.VISIBLE)
            headerLayout.visibility = View.GONE
            header2Layout.visibility = View.VISIBLE
            header2Text.text = context.resources.getString(R.string.hot_app)

        } else {
            header2Layout.visibility = View.GONE
            headerLayout.visibility = View.GONE
        }
        // With 3 hot games, indexes 0 and 1 show a divider and index 2 does not, unlike the
        // regular list, where the final row keeps its divider.
        if (index < whiteList.size - 1) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }

        // Uses the same lookup order as the regular row, CacheManager then PackageUtil. A found
        // icon is saved on gameInfo; a failure is printed and leaves the image cleared.
        if (gameInfo.icon == null) {
            try {
                var p = com.bravorio.fsds.account.CacheManager.getPackageInfo(gameInfo.gameLib)
                if (p == null) {
                    p = pkginfo.PackageUtil.getPackageInfo(context, gameInfo.gameLib)
                }
                if (p != null) {
                    gameInfo.icon = GameUtil.loadIcon(p.applicationInfo, context.packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        icon.setImageDrawable(gameInfo.icon)
        addGameText.text = gameInfo.appName
        // Taps go to the item view's listener instead, since the button takes no clicks.
        addGameButton.isClickable = false
        // Batch mode swaps the add button for the counter and passes it the listener given to
        // setClickListener, if any.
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
