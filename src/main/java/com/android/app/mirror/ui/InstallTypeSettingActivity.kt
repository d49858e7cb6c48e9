/*
 * Shows the install type list and a switch that decides whether the chosen type is remembered. The
 * list comes from PermissionHelper.getInstallTypes and is handed to InstallTypeAdapter, which
 * stores each tap. The switch is read from and written back to the "choose_install_not_remind"
 * flag in "app_info", and that same flag controls whether the list section is visible. Screen
 * creation and each switch change are reported through BiReport, with pageTitle as the activity
 * tag.
 */
package com.android.app.mirror.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Switch
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mirror.launch.PermissionHelper
import com.example.bytedancebi.BiReport
import com.bravorio.fsds.account.BaseActivity
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.version.R
import com.bravorio.fsds.common.SpM

/**
 * 分身类型设置界面。
 */
class InstallTypeSettingActivity : BaseActivity() {

    /**
     * InstallTypeAdapter also reads this to tag its click events.
     */
    override val pageTitle: String
        get() = "分身类型设置界面"

    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be set before initViews, which uses it for the adapter, layout manager, item
        // offsets and preferences.
        mContext = this
        setContentView(R.layout.activity_install_type_setting)
        BiReport.getInstance()
            .putKey("da_activity", pageTitle)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        initViews()
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val layoutRemind = findViewById<View>(R.id.ll_choose_install_type)
        val adapter = InstallTypeAdapter(PermissionHelper.getInstallTypes(mContext), this, mContext)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds 8dp above every row except the first, so the gaps fall only between rows.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = DensityUtil.dp(mContext, 8f)
                }
            }
        })

        val switchRemind = findViewById<Switch>(R.id.personal_recommend_switch)
        // Defaults to false when nothing is stored, which keeps the list section hidden until the
        // switch is turned on.
        val isRemindTip = SpM.getBoolean(mContext, "app_info", "choose_install_not_remind", false)!!
        layoutRemind.visibility = if (isRemindTip) View.VISIBLE else View.GONE
        // The saved state is applied before the listener is attached, so restoring it sends no
        // click event and writes nothing.
        switchRemind.isChecked = isRemindTip
        switchRemind.setOnCheckedChangeListener { _, isChecked ->
            Log.d("InstallTypeSetting", "onCheckedChanged: isChecked=$isChecked")
            layoutRemind.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (isChecked) {
                BiReport.getInstance()
                    .putKey("da_activity", pageTitle)
                    .putKey("da_view", "$pageTitle-记住分身类型开启按钮")
                    .apply("da_click")
            } else {
                BiReport.getInstance()
                    .putKey("da_activity", pageTitle)
                    .putKey("da_view", "$pageTitle-记住分身类型关闭按钮")
                    .apply("da_click")
                // Turning the switch off also overwrites the stored type with 1, whichever row is
                // checked in the list.
                SpM.putInt(mContext, "app_info", "choose_install_type", 1)
            }
            // This is written after the branch, so the flag and the section's visibility always
            // match the switch's current state.
            SpM.putBoolean(mContext, "app_info", "choose_install_not_remind", isChecked)
        }
    }

    companion object
}
