/*
 * Shows the install type choices as a single-choice list. A tap marks only the tapped row as
 * checked, saves that row's type as "choose_install_type" in the "app_info" preferences, and sends
 * one click event named after the type. Binding only reads each item's isChecked flag. The click
 * handler rewrites every flag and then calls notifyDataSetChanged, so the rebind shows the new
 * choice. The activity is held only to supply pageTitle for the event tags.
 */
package com.android.app.mirror.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.mirror.launch.PermissionHelper
import com.example.bytedancebi.BiReport
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.fsds.account.banner.BaseAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder
import com.bravorio.version.R
import com.bravorio.fsds.common.SpM

class InstallTypeAdapter(
    data: List<PermissionHelper.InstallTypeItem>,
    private val activity: InstallTypeSettingActivity,
    context: Context
) : BaseAdapter<PermissionHelper.InstallTypeItem>(context, R.layout.item_choose_install_type, data) {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // Each row is forced to 56dp tall here, whatever height the item layout itself declares.
        holder.itemView.layoutParams.height = DensityUtil.dp(mContext, 56f)
        val bean = mDatas[position]
        if (bean != null) {
            (holder.getView<TextView>(R.id.item_title)).text = bean.title
            (holder.getView<TextView>(R.id.item_desc)).text = bean.desc
            holder.itemView.isSelected = bean.isChecked
            (holder.getView<CheckBox>(R.id.cb_choose)).isChecked = bean.isChecked
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The listener is attached once per created holder, so it reads holder.adapterPosition at
        // click time instead of capturing a position.
        holder.itemView.setOnClickListener {
            var checkedType: PermissionHelper.InstallTypeItem? = null
            for (i in mDatas.indices) {
                // Every flag is rewritten, not just the tapped one, so exactly one item ends up
                // checked: tapping the third of three rows gives false, false, true.
                mDatas[i].isChecked = (i == holder.adapterPosition)
                if (mDatas[i].isChecked) {
                    checkedType = mDatas[i]
                }
            }
            if (checkedType != null) {
                Log.d("InstallTypeSetting", "onCreateViewHolder: checkedType=" + checkedType.type)
                SpM.putInt(mContext, "app_info", "choose_install_type", checkedType.type)
                // A type other than 0, 1 or 2 is still saved but sends no event.
                when (checkedType.type) {
                    0 -> {
                        BiReport.getInstance()
                            .putKey("da_activity", activity.pageTitle)
                            .putKey("da_view", "${activity.pageTitle}-记住我选择的分身类型-内置引擎分身")
                            .apply("da_click")
                    }
                    1 -> {
                        BiReport.getInstance()
                            .putKey("da_activity", activity.pageTitle)
                            .putKey("da_view", "${activity.pageTitle}-记住我选择的分身类型-独立引擎分身")
                            .apply("da_click")
                    }
                    2 -> {
                        BiReport.getInstance()
                            .putKey("da_activity", activity.pageTitle)
                            .putKey("da_view", "${activity.pageTitle}-记住我选择的分身类型-云端分身")
                            .apply("da_click")
                    }
                }
            }
            // A full refresh is needed because any row's flag may have changed, not only the
            // tapped row's.
            notifyDataSetChanged()
        }
        return holder
    }
}
