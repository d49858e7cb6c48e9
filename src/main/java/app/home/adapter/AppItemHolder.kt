/*
 * Binds an app entry row in a RecyclerView grid. It ignores any item that is not an AppListItem,
 * sizes the row height from the screen width, then shows the game's name, icon and a red-point
 * image.
 */
package app.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.ui.ScreenChangeHelper
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.version.R
import viewholder.AppViewHolder
import model.ListItem
import items.AppListItem

class AppItemHolder(view: View) : AppViewHolder(view) {
    private val appIcon: ImageView = view.findViewById(R.id.item_app_icon)
    private val nameText: TextView = view.findViewById(R.id.tv_item_name)
    private val redPoint: ImageView = view.findViewById(R.id.iv_red_point)

    override fun bind(data: ListItem) {
        if (data !is AppListItem) return
        val gameInfo = data.gameInfo

        val context = itemView.context

        val margin = DensityUtil.dipToPx(context, 18f)
        val screenWidth = ScreenChangeHelper.getRealScreenWidth(context)
        // Height is a third of the real screen width minus 18dp; e.g. a 1080px width with an 18dp
        // margin of 54px gives (1080 - 54) / 3 = 342px.
        val rvTabManagerItemWidthHeight = (screenWidth - margin) / 3

        (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            height = rvTabManagerItemWidthHeight
        }

        nameText.text = gameInfo.name
        appIcon.background = gameInfo.icon

        redPoint.setImageResource(R.drawable.point_new)
    }

    companion object
}
