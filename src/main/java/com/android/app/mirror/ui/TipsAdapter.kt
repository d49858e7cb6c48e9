/*
 * Fills each item_make_tips row with one tip string, shown as the vertical list of tips while the
 * mirror is being made.
 */
package com.android.app.mirror.ui

import android.content.Context
import android.widget.TextView
import com.bravorio.version.R
import com.bravorio.fsds.account.banner.CommonAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder

class TipsAdapter(context: Context, tips: List<String>) :
    CommonAdapter<String>(context, R.layout.item_make_tips, tips) {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        holder.getView<TextView>(R.id.tv_title).text = mDatas[position]
    }
}
