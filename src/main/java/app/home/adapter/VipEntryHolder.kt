/*
 * Binds the VIP/add-game entry tile in the same grid, sizing it like the app rows and choosing one
 * of three looks: add-game mode, a VIP purchase prompt, or a free-trial label. The VIP prompt also
 * sends an exposure report through BiReport, guarded by the exposed flag that lasts for the
 * holder's lifetime.
 */
package app.home.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.ui.ScreenChangeHelper
import com.kwad.sdk.R.color
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.version.R
import com.bravorio.fsds.free.FSU
import viewholder.AppViewHolder
import model.ListItem
import device.DeviceUtil
import android.view.View

class VipEntryHolder(view: View) : AppViewHolder(view){


    private val appIcon: ImageView = view.findViewById(R.id.item_app_icon)
    private val nameText: TextView = view.findViewById(R.id.tv_item_name)
    private val redPoint: ImageView = view.findViewById(R.id.iv_red_point)

    // Exposure is reported only once per holder
    private var exposed = false

    /**
     * Returns false so no divider is shown for this tile.
     */
    override fun showsDivider(): Boolean = false

    override fun bind(data: ListItem) {
        val context = itemView.context
        val margin = DensityUtil.dipToPx(context, 18f)
        val screenWidth = ScreenChangeHelper.getRealScreenWidth(context)
        // Same row-height rule as the app rows: a third of the screen width minus 18dp.
        val rvTabManagerItemWidthHeight = (screenWidth - margin) / 3

        (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            height = rvTabManagerItemWidthHeight
        }

        // The icon is fixed at 46dp square in every mode.
        appIcon.layoutParams.width = DensityUtil.dipToPx(context, 46f)
        appIcon.layoutParams.height = DensityUtil.dipToPx(context, 46f)

        if (DeviceUtil.isAddGameMode(context)) {
            itemView.setBackgroundColor(Color.parseColor("#3DC43E"))
            nameText.setText(R.string.add_game)
            nameText.setTextColor(context.getResources().getColor(color.white))

            appIcon.setImageResource(R.drawable.ic_add_tou)
            val padding = DensityUtil.dipToPx(context, 4f)
            appIcon.setPadding(padding, padding, padding, padding)

        } else {
            appIcon.setImageResource(R.drawable.main_myvip)
            // Outside add-game mode, users not in a free trial see the purple VIP prompt, and
            // those in a trial see the trial background and text.
            if (!FSU.get(context).isInFreeTrial()){
                itemView.setBackgroundResource(R.drawable.selector_main_purple)
                nameText.setText(R.string.main_vip)
                if (!exposed) {
                    exposed = true
                    BiReport.get().exposureView("主界面-分身Tab", "主界面-分身Tab" + "-icon位" + "-开通VIP")
                }
            }else {
                itemView.setBackgroundResource(R.color.bg_trial_vip_icon)
                nameText.setText(R.string.free_trial_three_days)
            }

        }
    }
}
