/*
 * Binds each right item of the VIP centre list into the item_new_vip_rights layout: the item's
 * icon resource goes into the image view and its text into the text view, looked up by position in
 * the adapter's data list.
 */
package com.galtenor.kxqp.pay.ali

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bravorio.version.R
import com.bravorio.fsds.account.banner.BaseRecyclerAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder
import com.bravorio.fsds.account.banner.VipCenterActivity

class VipRightsAdapter(list: List<VipCenterActivity.RightItem>, context: Context)
    : BaseRecyclerAdapter<VipCenterActivity.RightItem>(context, R.layout.item_new_vip_rights, list) {

    override fun onBindViewHolder(holder: CommonViewHolder, index: Int) {
        val item = mDatas[index]
        //图标
        val imageView = holder.getView(R.id.item_img) as ImageView
        //文案
        val textView = holder.getView(R.id.item_describe) as TextView

        //加载图片
        imageView.setImageResource(item.iconRes)

        // The colour is set on every bind, so a recycled view always shows this colour.
        textView.setTextColor(mContext.resources.getColor(com.kwad.sdk.R.color.color_333333))

        textView.text = item.text
    }
}
