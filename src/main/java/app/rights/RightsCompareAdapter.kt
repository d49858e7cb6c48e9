/*
 * Feeds a fixed comparison table to the base CommonAdapter. The init block builds 24 RightsItem
 * cells in runs of four, each a row label followed by three cells, and passes them to upDateData
 * once. onBindViewHolder reads each cell back from mDatas, shows either its TextView or its
 * ImageView according to type, sizes the view and paints its background, using default colours
 * when a colour field is left at 0.
 */
package app.rights

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravorio.version.R
import com.bravorio.fsds.account.DisplayUtil
import com.bravorio.fsds.account.banner.CommonAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder

class RightsCompareAdapter(context: Context) :
    CommonAdapter<RightsItem>(context, R.layout.item_rights_compare) {
    companion object {
        /**
         * These values must match the literal type numbers set in init. Any other type, such as
         * the 0 used for blank cells, matches neither branch and leaves both views hidden.
         */
        private const val TYPE_1_TEXT = 1
        private const val TYPE_2_IMG = 2
    }

    init {
        // The first run of four is the header: a white blank cell and three column texts. Each
        // later run starts with a type 1 label, and its three cells line up by offset. For
        // example, position 13 (offset 1 in the fourth run) is a blank cell under the header text
        // at position 1.
        val list = ArrayList<RightsItem?>()
        var item: RightsItem

        item = RightsItem()
        item.type = 0
        item.bgColor = Color.parseColor("#ffffff")
        list.add(item)

        item = RightsItem()
        item.type = 1
        item.text = "普通\n用户"
        list.add(item)

        item = RightsItem()
        item.type = 1
        item.text = "免广告\n用户"
        item.bgColor = Color.parseColor("#FFF6E3")
        item.textColor = Color.parseColor("#635D43")
        list.add(item)

        item = RightsItem()
        item.type = 1
        item.text = "VIP\n会员"
        item.bgColor = Color.parseColor("#F5E7C8")
        item.textColor = Color.parseColor("#FF5700")
        list.add(item)

        item = RightsItem()
        item.type = 1
        item.text = "应用双开"
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)

        item = RightsItem()
        item.type = 1
        item.text = "无限多开"
        list.add(item)
        item = RightsItem()
        item.type = 0
        list.add(item)
        item = RightsItem()
        item.type = 0
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)

        item = RightsItem()
        item.type = 1
        item.text = "免除广告"
        list.add(item)
        item = RightsItem()
        item.type = 0
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)

        item = RightsItem()
        item.type = 1
        item.text = "尊贵标识"
        list.add(item)
        item = RightsItem()
        item.type = 0
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)

        item = RightsItem()
        item.type = 1
        item.text = "会员客服"
        list.add(item)
        item = RightsItem()
        item.type = 0
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)
        item = RightsItem()
        item.type = 2
        item.imageRes = R.drawable.ic_vip_right_get
        list.add(item)
        upDateData(list)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        if (mDatas.isEmpty()) return
        val lp = holder.itemView.layoutParams
        // The first four positions, the header run, are 40dp tall and every later one is 37dp, so
        // position 3 gets 40 and position 4 gets 37. The height is written into the view's
        // existing layout params object.
        lp.height = DisplayUtil.dp2px(mContext, (if (position < 4) 40 else 37).toFloat())
        val tv = holder.getView<TextView>(R.id.tv_text)
        val iv = holder.getView<ImageView>(R.id.iv_img)
        // Both views are hidden before each bind because holders are reused. Without this, a
        // recycled view would keep the text or image of the cell it showed before.
        tv.visibility = View.GONE
        iv.visibility = View.GONE
        val item = mDatas[position]
        when (item.type) {
            TYPE_1_TEXT -> {
                tv.text = item.text
                tv.visibility = View.VISIBLE
                // A textColor of 0 counts as unset and falls back to #333333, so a fully
                // transparent black would be treated the same way.
                if (item.textColor != 0) tv.setTextColor(item.textColor) else tv.setTextColor(
                    Color.parseColor(
                        "#333333"
                    )
                )
            }
            TYPE_2_IMG -> {
                iv.setImageResource(item.imageRes)
                iv.visibility = View.VISIBLE
            }
        }
        // The background is set on every bind, including the #F6F6F6 fallback for a bgColor of 0,
        // so a reused view never keeps the previous cell's background.
        if (item.bgColor != 0) holder.itemView.setBackgroundColor(item.bgColor) else holder.itemView.setBackgroundColor(
            Color.parseColor(
                "#F6F6F6"
            )
        )
    }


}
