/*
 * Handles the reply to the white app list request sent by WhitePkgManager. Every outcome first
 * clears WhitePkgManager.requesting, so a later request can start, and then reports through the
 * optional callback. A successful reply with data is re-serialized to JSON with Gson, stored
 * through DualaidApkInfoUser.setWhiteAppList and passed to the callback with true. A failed call,
 * an unsuccessful HTTP code or missing data gives false and a message.
 */
package com.bravorio.fsds.app.manager

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.model.ApiResponse
import com.google.gson.Gson
import com.bravorio.fsds.util.log.LogUtil
import whitelist.WhiteListData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback to handle the response of the white app list request
 */
class WhitePkgCallback(
    private val context: Context,
    private val callback: ((Boolean, String?) -> Unit)?
) : Callback<ApiResponse<WhiteListData>> {
    override fun onFailure(call: Call<ApiResponse<WhiteListData>>, t: Throwable) {
        LogUtil.c(WhitePkgManager.TAG, "onFailure: ${t.message}")
        // The flag is cleared before the callback runs, so the callback may start a new request
        // straight away.
        WhitePkgManager.requesting = false
        callback?.invoke(false, "Network request failed: ${t.message}")
    }

    override fun onResponse(
        call: Call<ApiResponse<WhiteListData>>,
        response: Response<ApiResponse<WhiteListData>>
    ) {
        WhitePkgManager.requesting = false
        if (response.isSuccessful) {
            val body = response.body()
            LogUtil.b(WhitePkgManager.TAG, "requestWhitePkgList: onResponse: body = ${body?.data}")
            // Only the data field is kept, so the stored string is the Gson form of that object
            // rather than the raw response body.
            body?.data?.let {
                val jsonStr = Gson().toJson(it)
                if (!TextUtils.isEmpty(jsonStr)) {
                    DualaidApkInfoUser.setWhiteAppList(context, jsonStr)
                    callback?.invoke(true, jsonStr)
                } else {
                    callback?.invoke(false, "Empty response data")
                }
            } ?: run {
                callback?.invoke(false, "Null response data")
            }
        } else {
            callback?.invoke(false, "Unsuccessful response: ${response.code()}")
        }
    }
}
