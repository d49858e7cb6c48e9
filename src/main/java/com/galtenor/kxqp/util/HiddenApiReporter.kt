/*
 * Reports the VM's hidden API state, plus the version codes of the ART and runtime packages, to
 * the ad API service. The gated entry point reportWithTimeLimit skips multi-app mode and any call
 * within one day of the last successful report. Otherwise it runs reportHiddenApiState on a
 * background thread. The timestamp in SpM "debug_config" is written only by ReportSuccessConsumer,
 * and only when the response reports success. Failed or rejected reports are therefore retried on
 * the next gated call.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.model.ApiResponse
import com.bravorio.version.ConfigFormatter
import com.bravorio.version.GameUtil
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.util.log.LogUtil
import com.bravorio.fsds.wra.PMW
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import netrequest.ApiClient
import netrequest.RxRequestHelper

object HiddenApiReporter {
    fun reportHiddenApiState(context: Context) {
        // Nothing is sent until the VM reports itself initialized.
        val hasInit = GameUtil.isVmInitialized()
        if (!hasInit) {
            Log.e(TAG, "reportHiddenApiState: vm init failed")
            return
        }
        val reportData = ConfigFormatter.buildJson(context)
        try {
            val hiddenApiState = PMW.getInstance().getHiddenApiState()
            LogUtil.debug(TAG, "reportHiddenApiState: hiddenApiState = $hiddenApiState")
            reportData.put("api_state", hiddenApiState)
            // A package that is not installed is reported as version code 0 instead of aborting
            // the report.
            val artVersionCode = getPackageInfoOrNull(context, "com.android.art")?.versionCode ?: 0
            reportData.put("art_vc", artVersionCode)
            val googleArtVersionCode = getPackageInfoOrNull(context, "com.google.android.art")?.versionCode ?: 0
            reportData.put("google_art_vc", googleArtVersionCode)
            val runtimeVersionCode = getPackageInfoOrNull(context, "com.android.runtime")?.versionCode ?: 0
            reportData.put("runtime_vc", runtimeVersionCode)
            val apiService = ApiClient.instance.getAdApiService()
            val call = apiService.reportHiddenApiState(reportData)
            // ReportSuccessConsumer records the send time. ReportErrorConsumer only logs, leaving
            // the daily gate open.
            RxRequestHelper.subscribe(
                call,
                ReportSuccessConsumer(context),
                ReportErrorConsumer
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? {
        return try {
            // MATCH_APEX lets the lookup find APEX modules such as the runtime packages. Only
            // NameNotFoundException becomes null; other exceptions reach the caller's catch.
            context.packageManager.getPackageInfo(packageName, PackageManager.MATCH_APEX)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun reportWithTimeLimit(context: Context) {
        LogUtil.debug(TAG, "reportHiddenApiState: ")
        if (DualaidApkInfoUser.isMultiApp()) {
            Log.e(TAG, "reportHiddenApiState: is multiApp")
            return
        }
        val oldTime = SpM.getLong(context, "debug_config", "last_time_report_hidden_api_state", 0L)
        // abs also blocks a timestamp in the future, for example after a clock change. With a last
        // report at 1,000,000 and now 900,000, the gap is 100,000 ms. That is under 86,400,000 ms,
        // so the report is skipped.
        if (abs(System.currentTimeMillis() - oldTime) < TimeUnit.DAYS.toMillis(1)) {
            LogUtil.debug(TAG, "reportHiddenApiState: time limit")
            return
        }
        // The package lookups and the request setup run off the calling thread.
        ThreadUtil.runInBackground {
            reportHiddenApiState(context)
        }
    }

    private const val TAG = "HiddenApiUtil"

    private class ReportSuccessConsumer(private val context: Context) : Consumer<ApiResponse<Any>> {
        override fun accept(responseData: ApiResponse<Any>) {
            LogUtil.debug(TAG, "reportHiddenApiState: onSuccess: responseData = $responseData")
            // A response that arrives but is not a success leaves the timestamp unchanged, so the
            // next gated call reports again.
            if (responseData.isSuccess()) {
                SpM.putLong(context, "debug_config", "last_time_report_hidden_api_state", System.currentTimeMillis())
            }
        }
    }

    private object ReportErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            LogUtil.error(TAG, "reportHiddenApiState: onError: throwable = $throwable")
        }
    }
}
