/*
 * Builds and sends the white app list request, guarded by the shared requesting flag.
 * requestWhitePkgListAsync refuses a call while the flag is set; otherwise it runs
 * requestWhitePkgList on a background thread. That method sets the flag, merges installed and
 * extra package names, turns them into a JSON body of signature and APK digests, and posts it
 * through j. The flag is cleared on each early exit here and by WhitePkgCallback once the network
 * call ends. Every outcome reaches the optional callback as a success flag plus either a message
 * or the JSON.
 */
package com.bravorio.fsds.app.manager

import android.content.Context
import android.text.TextUtils
import com.android.app.sign.ApkMd5Cache
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ConstantsUtil
import com.galtenor.kxqp.util.RetrofitUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.bravorio.fsds.account.AbiManager
import com.bravorio.fsds.account.CacheManager
import com.bravorio.fsds.account.InstalledApp
import com.bravorio.fsds.ads.banner.Md5Util
import com.bravorio.fsds.util.log.LogUtil
import pkginfo.PackageUtil
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * @Description: 管理应用白名单列表数据
 */
object WhitePkgManager {
    internal val TAG = "WhitePkgManager"

    /**
     * Internal so that WhitePkgCallback can reset it when the network call ends.
     */
    internal var requesting = false

    @Synchronized
    @JvmStatic
    fun requestWhitePkgListAsync(
        context: Context,
        extraPkgs: List<String>?,
        callback: ((Boolean, String?) -> Unit)?
    ) {
        if (requesting) {
            callback?.invoke(false, "Request already in progress")
            return
        }
        ThreadUtil.runAsync {
            requestWhitePkgList(context, extraPkgs, callback)
        }
    }

    private fun collectPackageNames(apps: List<InstalledApp>, extraPkgs: List<String>?): List<String> {
        val pkgList = apps.map { it.packageName }.toMutableList()
        extraPkgs?.let {
            pkgList.addAll(it)
        }
        // distinct keeps the first occurrence, so installed apps [a, b] with extras [b, c] give
        // [a, b, c].
        return pkgList.distinct().toMutableList()
    }

    private fun createJsonRequest(context: Context, pkgList: List<String>): JSONObject {
        val list = JSONArray()
        pkgList.forEach { pkg ->
            val obj = JSONObject()
            val signMD5 = CacheManager.getSignMd5(context, pkg)
            if (!TextUtils.isEmpty(signMD5)) {
                obj.put("signMd5", signMD5)
            } else return@forEach
            val ai = PackageUtil.getApplicationInfo(context, pkg)
            if (ai != null) {
                if (ApkMd5Cache.sMd5Map.containsKey(ai.sourceDir)) {
                    obj.put("apkMd5", ApkMd5Cache.sMd5Map[ai.sourceDir])
                } else {
                    // Packages among the first 20 of PACKAGE_ARR_FIRST never get a freshly
                    // computed APK digest, although a cached one is still sent.
                    val list0 = ConstantsUtil.PACKAGE_ARR_FIRST.toList().run {
                        if (size > 20) subList(0, 20) else this
                    }
                    if (!list0.contains(ai.packageName)) {
                        if (ApkMd5Cache.checkApk(ai.sourceDir)) {
                            val md5 = Md5Util.getFileMd5(File(ai.sourceDir))
                            if (!TextUtils.isEmpty(md5)) {
                                obj.put("apkMd5", md5)
                                // The digest is cached by source path, so a later request reuses
                                // it instead of hashing the file again.
                                ApkMd5Cache.sMd5Map[ai.sourceDir] = md5
                            }
                        }
                    }
                }
            }
            obj.put("pkg", pkg)
            list.put(obj)
        }
        // Thrown when every package lacked a signature digest; requestWhitePkgList catches it and
        // reports the message through the callback.
        if (list.length() <= 0) {
            throw Exception("Empty app list")
        }
        val requestData = JSONObject()
        requestData.put("list", list)
        requestData.put("swl", 1)
        LogUtil.b(TAG, "createJsonRequest: $requestData")
        return requestData
    }

    private fun requestWhitePkgList(context: Context, extraPkgs: List<String>?, callback: ((Boolean, String?) -> Unit)?) {
        try {
            requesting = true
            // A null installed list throws here and ends in the catch below, where it is reported
            // like any other error.
            val installedList = AbiManager.getInstalledApps(context)!!
            val pkgList = collectPackageNames(installedList, extraPkgs)
            LogUtil.b(TAG, "requestWhitePkgList: ${pkgList.size}")
            if (pkgList.isEmpty()) {
                requesting = false
                callback?.invoke(false, "App list is empty")
                return
            }
            val requestData = createJsonRequest(context, pkgList)
            j(requestData, context, callback)
        } catch (e: Exception) {
            LogUtil.c(TAG, "Error in requestWhitePkgList: ${e.message}")
            requesting = false
            callback?.invoke(false, "Error: ${e.message}")
        }
    }

    // Implemented in native code.
    @JvmStatic
    external fun f(context: Context)

    // Implemented in native code.
    @JvmStatic
    external fun g(context: Context, pkgList: List<String>?)

    // Sends the white list request through the app's HTTP client; WhitePkgCallback stores the reply.
    private fun j(requestData: JSONObject, context: Context, callback: ((Boolean, String?) -> Unit)?) {
        RetrofitUtil.create().postWhiteList(CommonData.WHITE_APP_LIST_URL, requestData.toString())
            .enqueue(WhitePkgCallback(context, callback))
    }
}
