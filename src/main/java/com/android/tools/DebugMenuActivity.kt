/*
 * Debug screen that binds its back, compress-directory, delete-directory and run-command buttons
 * to dialog helpers, shows free storage and then checks storage access. If all-files access is
 * needed and missing, or the legacy storage check fails on API 23 and up, showPermissionDialog
 * explains why. Its positive button either starts PermissionActivity for a result or makes a
 * runtime request with code 1. That request's answer comes back through
 * onRequestPermissionsResult, which closes the screen on denial, first sending the user to app
 * settings when the system will no longer prompt.
 */
package com.android.tools

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.android.app.permission.PermissionActivity
import app.mirror.launch.PermissionHelper
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.DebugDialogHelper
import com.galtenor.kxqp.util.IntentUtil
import com.bravorio.version.R
import com.bravorio.fsds.account.BaseActivity2
import com.bravorio.fsds.account.DialogUtil
import com.bravorio.fsds.account.PermissionDialogUtil
import com.bravorio.fsds.account.ToastUtil

import app.config.GlobalConfig

import java.util.Arrays

class DebugMenuActivity : BaseActivity2() {
    companion object {
        private const val TAG = "DebugMenuActivity"
    }

    override fun pageTitle(): String {
        return "调试菜单"
    }

    /**
     * Set to this activity in onCreate; the private setter stops other classes from replacing it.
     */
    var context: Context? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before initViews and checkStoragePermission so the toast and settings lookups in the
        // permission paths get a non-null context.
        context = this
        setContentView(R.layout.activity_debug_menu)
        initViews()
        // Runs on each onCreate, so a recreated activity asks again while access is still missing.
        checkStoragePermission()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult: requestCode = $requestCode, permissions = ${Arrays.toString(permissions)}, grantResults = ${Arrays.toString(grantResults)}")
        // Code 1 is the one PermissionDialogListener.onPositive passes when it requests the
        // runtime permission.
        if (requestCode == 1) {
            for (index in permissions.indices) {
                val permission = permissions[index]
                val grantResult = grantResults[index]
                // Only the write-storage entry decides the outcome, and the method returns on the
                // first match, so any later entries are ignored.
                if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionsResult: 申请权限成功")
                        return
                    }
                    Log.d(TAG, "onRequestPermissionsResult: 申请权限失败")

                    // A rationale of true means the user denied without choosing never ask again,
                    // so the screen shows a toast and closes. Otherwise the system will not prompt
                    // again, so app settings are opened instead. If no settings intent is found,
                    // the screen stays open.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        ToastUtil.showShortToast(context, R.string.not_agree_permission)
                        finish()
                    }else{
                        val appSettingsIntent = IntentUtil.getAppSettingsIntent(context?.packageName)
                        if (appSettingsIntent != null) {
                            startActivity(appSettingsIntent)
                            finish()
                        }
                    }
                    return
                }
            }
        }
    }


    fun checkStoragePermission() {
        if (PermissionHelper.needsManageStorage(this)) {
            // When all-files access is already granted, nothing else is checked or shown.
            if (!Environment.isExternalStorageManager()) {
                //没有「允许访问所有文件」权限，需要请求此权限
                showPermissionDialog(this)

            }
        } else {
            //不需要开启「允许访问所有文件」权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                val externalStorage = GlobalConfig.checkExternalStorage(this, false)
                // A false result shows the same dialog with the runtime-permission wording.
                if (!externalStorage) {
                    showPermissionDialog(this)
                }
            }
        }
    }

    fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackClicked(this, it) }
        findViewById<View>(R.id.tv_zip).setOnClickListener { onZipClicked(this, it) }
        findViewById<View>(R.id.tv_rm).setOnClickListener { onRmClicked(this, it) }
        findViewById<View>(R.id.tv_shell).setOnClickListener { onShellClicked(this, it) }


        // Read once during setup, so the label does not update after a compress or delete action.
        val availableStorage = DualaidApkInfoUser.getAvailableStorage()
        findViewById<TextView>(R.id.tv_available_storage).text = "可用存储空间：$availableStorage"
    }

    private fun onBackClicked(activity: DebugMenuActivity, v: View) {
        activity.finish()
    }

    private fun onZipClicked(activity: DebugMenuActivity, v: View) {
        DebugDialogHelper.showCompressDirDialog(activity)
    }

    private fun onRmClicked(activity: DebugMenuActivity, v: View) {
        DebugDialogHelper.showDeleteDirDialog(activity)
    }

    private fun onShellClicked(activity: DebugMenuActivity, v: View) {
        DebugDialogHelper.showRunCommandDialog(activity)
    }


    fun showPermissionDialog(context: Context) {
        // Computed once and handed to the listener, so the dialog text and the permission later
        // requested always match.
        val isNeedsManageStorage = PermissionHelper.needsManageStorage(context)
        val title = if (isNeedsManageStorage) "允许访问所有文件" else "授予存储权限"
        val message = if (isNeedsManageStorage) "（Android 11及以上设备会请求）用于导出文件到SD卡上" else "（Android 6.0及以上设备会请求）用于导出文件到SD卡上"

        val dialog = DialogUtil.DialogBuilder()
            .title(title)
            .message(message)
            .cancelable(true)
            .canceledOnTouchOutside(true)
            .negativeText("取消")
            .positiveText("去开启")
            .callback(PermissionDialogListener(isNeedsManageStorage, context, this))
            .build(context)

        // Called after build, so it overrides the builder's cancelable(true): back presses and
        // outside touches no longer cancel, and the two buttons are the only way out.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Carries the choice made in showPermissionDialog into the button handlers, and holds the
     * activity so a refused all-files request can close it.
     */
    private class PermissionDialogListener(
        private val manageStorage: Boolean,
        private val context: Context,
        private val activity: DebugMenuActivity
    ) :
        DialogUtil.DialogCallback {
        override fun onNegative(dialog: Dialog) {
            dialog.dismiss()
        }

        override fun onPositive(dialog: Dialog) {
            dialog.dismiss()

            if (manageStorage) {
                // The lambda gets PermissionActivity's boolean result; false closes this screen
                // through onStorageManagerResult.
                PermissionActivity.startForResult(context) { result ->
                    onStorageManagerResult(context, activity, result)
                }
            } else {
                // Uses request code 1, the one onRequestPermissionsResult checks.
                PermissionDialogUtil.requestPermission(context, 1, null)
            }
        }

        companion object {
            /**
             * Lives in the companion so it captures nothing from the listener. A true result
             * leaves the screen open.
             */
            private fun onStorageManagerResult(context: Context, activity: DebugMenuActivity, result: Boolean) {
                Log.d(TAG, "startSelfForExternalStorageManager: result = $result")

                if (!result) {
                    ToastUtil.showShortToast(context, R.string.not_agree_permission)
                    activity.finish()
                }
            }
        }

    }



}
