/*
 * Applies the server's feedback list to an open FeedbackRecordActivity by updating that activity's
 * views and adapter directly. A non-empty list replaces the adapter data, shows the list and is
 * saved through FeedbackUtil for the next cached display. An empty list shows the empty state. A
 * failed call or a null data field is only logged, leaving whatever the activity showed from its
 * cache.
 */
package com.bravorio.fsds.customer

import android.util.Log
import android.view.View
import com.galtenor.kxqp.model.ApiResponse
import com.galtenor.kxqp.model.FeedbackInfo
import com.galtenor.kxqp.util.FeedbackUtil
import com.bravorio.fsds.util.log.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackListCallback constructor(
    private val activity: FeedbackRecordActivity
) : Callback<ApiResponse<List<FeedbackInfo>>> {
    override fun onFailure(call: Call<ApiResponse<List<FeedbackInfo>>>, t: Throwable) {
        Log.d(activity.TAG, "getFeedbackList onFailure: ${t.message}")
    }

    override fun onResponse(
        call: Call<ApiResponse<List<FeedbackInfo>>>,
        response: Response<ApiResponse<List<FeedbackInfo>>>
    ) {
        val dataList = response.body()?.data
        LogUtil.b(activity.TAG, "getFeedbackList onResponse: $dataList")
        if (dataList != null) {
            if (dataList.isNotEmpty()) {
                activity.contentEmpty.visibility = View.GONE
                activity.flContent.visibility = View.VISIBLE
                activity.mAdapter.upDateData(dataList)
                FeedbackUtil.saveFeedbackList(activity.mContext, dataList)
            } else {
                activity.contentEmpty.visibility = View.VISIBLE
                activity.flContent.visibility = View.GONE
            }
        }
    }
}
