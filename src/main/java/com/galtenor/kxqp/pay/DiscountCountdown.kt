/*
 * Fetches a discount-offer configuration from a server and drives an on-screen countdown for it.
 * show() cancels any running timer, then on a background thread posts an encrypted JSON body of
 * device and app details and parses the reply. On success it moves to the UI thread, where
 * startCountdown builds a VipCountdownTimer, stores it in the shared timer field and starts it.
 * The shared needStatistic flag makes the views appear and the exposure event fire once per
 * countdown, and onFinish rearms it.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.HttpUtil
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.ThreadUtil
import com.bravorio.version.R
import com.bravorio.fsds.account.BiEventBuilder
import com.bravorio.fsds.account.BuildFlags
import com.bravorio.fsds.account.BuyWebActivity
import com.bravorio.fsds.account.TimeFormatter
import com.bravorio.fsds.uuu.info.DAI
import com.bravorio.fsds.util.enc.AES
import com.bravorio.fsds.util.log.LogUtil
import device.DeviceInfo
import org.json.JSONObject
import phoneinfo.PhoneInfoUser

class DiscountCountdown(val context: Context) {

    /**
     * True until the first tick that displays something; show() and onFinish set it back so each
     * countdown reveals the views and reports once.
     */
    var needStatistic = true
    /**
     * The timer from the latest successful startCountdown, kept so show() and cancelCountdown()
     * can stop it.
     */
    private var timer: CountDownTimer? = null

    /**
     * Stops ticks only; views keep their current visibility and needStatistic is left unchanged.
     */
    fun cancelCountdown() {
        timer?.cancel()
    }

    /**
     * Ticks once a second over millInFuture; errorMillis is an offset that shifts the phase
     * boundaries, and normalDuration and showTimeRange are in seconds.
     */
    class VipCountdownTimer(private val errorMillis: Int, private val mTimeCountDown: TextView,
                            private val mTimeStamp: TextView,
                            private val normalDuration: Long,
                            private val showTimeRange: Long,
                            private val discountCountdown: DiscountCountdown,
                            private val views: Array<out View>,
                            private val activityId: Int,
                            private val clickUrl: String,
                            millInFuture: Long) : CountDownTimer(millInFuture, 1000) {
        /**
         * Hides every view and rearms needStatistic so a later countdown reports again.
         */
        override fun onFinish() {
            LogUtil.debug("ActivityForDiscount", "onFinish: ")
            views.forEach {
                it.visibility = View.GONE
            }
            discountCountdown.needStatistic = true
        }

        /**
         * Example with offset 0, normalDuration 3600 and showTimeRange 1800: at 5000 s left the
         * start-time label shows 1400 s, at 3000 s left the remaining-time label shows 3000 s, and
         * at 6000 s left the tick returns without touching anything.
         */
        override fun onTick(millis: Long) {
            val second = millis / 1000
            // Remaining seconds fall into: remaining-time phase, then start-time phase; beyond that nothing is shown
            when {
                second < errorMillis -> {
                    mTimeCountDown.visibility = View.GONE
                    mTimeStamp.text = ""
                }
                second < errorMillis + normalDuration -> {
                    mTimeCountDown.setText(R.string.time_remaining)
                    mTimeStamp.text = TimeFormatter.formatSeconds(second - errorMillis)
                }
                second < errorMillis + normalDuration + showTimeRange -> {
                    mTimeCountDown.setText(R.string.time_start)
                    mTimeStamp.text = TimeFormatter.formatSeconds(second - errorMillis - normalDuration)
                }
                else -> return
            }

            // Reached only by a tick inside a phase, so ticks beyond both ranges neither reveal
            // the views nor send an event.
            if (discountCountdown.needStatistic) {
                Log.d("ActivityForDiscount", "onTick: showNeedStatistic")
                discountCountdown.needStatistic = false
                views.forEach {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        openBuyPage()
                    }
                }
                // Exposure event; openBuyPage sends the click with the same event id and action 2.
                BiEventBuilder.getInstance().newEvent().setName("一元抢购入口展示").setEventId(57000).setAction(1)
                        .setItemId(activityId).build()
                        .report(discountCountdown.context)
            }
        }

        fun openBuyPage() {
            BiEventBuilder.getInstance().newEvent().setName("一元抢购入口点击").setEventId(57000).setAction(2)
                    .setItemId(activityId).build()
                    .report(discountCountdown.context)
            val intent = Intent(discountCountdown.context, BuyWebActivity::class.java)
            // Passes the server-supplied URL to the purchase page.
            intent.putExtra("click_url", clickUrl)
            discountCountdown.context.startActivity(intent)
        }
    }

    /**
     * Cancels any running countdown at once, then does the network work off the UI thread; the
     * views are touched only later, on the UI thread, if the reply is usable.
     */
    fun show(mTvJumpToBuy: TextView, mTimeCountDown: TextView,
             mTimeStamp: TextView, vararg view: View) {
        timer?.cancel()
        needStatistic = true
        ThreadUtil.runInBackground {
            try {
                val json = JSONObject()
                val builder = JsonBuilder(json)
                builder.put("type", 1)
                builder.put("aid", PhoneInfoUser.getAid(context))
                builder.put("pkgName", context.packageName)
                builder.put("model", DeviceInfo.getModel())
                builder.put("screen", DeviceInfo.getScreen(context))
                builder.put("vercode", DAI.getApkVersion(context))
                builder.put("compVer", DAI.getCompVersion(context))
                builder.put("mainVer", DAI.getMainVersion(context))
                builder.put("otaVer", DAI.getOTAVersion(context))
                builder.put("chid", DAI.getApkMainCh(context))
                builder.put("subchid", DAI.getApkSubCh(context))
                val jsonObject = builder.json
                LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig: $jsonObject")
                // The whole JSON body is AES-encrypted and Base64-encoded, and that string alone
                // is the request body.
                val encryptToBase64 = AES.encryptToBase64(jsonObject.toString())
                LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig: encryptToBase64 = $encryptToBase64")
                // The endpoint depends on BuildFlags.isMainApp(); both get the same supportType
                // query parameter.
                val str = if (BuildFlags.isMainApp()) CommonData.ONE_YUAN_GET_VIP_URL else CommonData.ONE_YUAN_GET_VIP_URL_MAJIA
                val url = StringBuilder(str)
                url.append("?").append("supportType=202207")
                LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig: $url")
                val response = HttpUtil.post(url.toString(), encryptToBase64)
                LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig response: $response")
                // An empty reply, a code other than 1, a missing data object or any exception ends
                // the job with no countdown and no change to the views.
                if (!TextUtils.isEmpty(response)) {
                    val responseJson = JSONObject(response)
                    if (responseJson.optInt("code") == 1) {
                        val data  = responseJson.optJSONObject("data")?: return@runInBackground
                        val title = data.optString("title")
                        val timestamp = data.optLong("time")
                        val startTime = data.optLong("start_time")
                        val endTime = data.optLong("end_time")
                        val url = data.optString("url")
                        val showTimeRange = data.optInt("time_range")
                        val activityId = data.optInt("acitivity_id")
                        val showTimeEnd = Math.max(data.optLong("show_time_end"), endTime)
                        // Seconds from server time to end_time; e.g. time 1000 and end_time 8200
                        // give 7200, later multiplied by 1000 for the timer length.
                        val errorMillis = endTime - timestamp
                        // Length of the remaining-time phase; 0 when end_time is not after
                        // start_time, which removes that phase.
                        val normalDuration = if (endTime > startTime) endTime-startTime else 0
                        // time_range counts minutes: 30 becomes 1800 seconds, and zero or negative
                        // removes the start-time phase.
                        val showTimeRange1 = if (showTimeRange > 0) showTimeRange * 60L else 0L
                        // The timer is built and started on the UI thread, with 0 passed as its
                        // offset.
                        ThreadUtil.runOnUiThread {
                            startCountdown(errorMillis, this, mTvJumpToBuy, title, 0, mTimeCountDown, mTimeStamp, normalDuration, showTimeRange1, view, activityId, url)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private fun startCountdown(errorMillis: Long, discountCountdown: DiscountCountdown, tvJumpToBuy: TextView, title: String, i: Int,
                                   mTimeCountDown: TextView, mTimeStamp: TextView,
                                   normalDuration: Long,
                                   showTimeRange: Long,
                                   views: kotlin.Array<out View>,
                                   activityId:Int, clickUrl:String) {
            Log.d("ActivityForDiscount", "queryOneGetVipConfig: $errorMillis")
            // An offer whose end time is not after the server time starts nothing and leaves any
            // previous views as they are.
            if (errorMillis > 0L) {
                // The offset i becomes the timer's errorMillis, while errorMillis here sets the
                // total length in milliseconds.
                val timer = VipCountdownTimer(i, mTimeCountDown, mTimeStamp, normalDuration, showTimeRange, discountCountdown, views, activityId, clickUrl, errorMillis * 1000)
                // Stored before starting so a later show() or cancelCountdown() stops this
                // instance.
                discountCountdown.timer = timer
                tvJumpToBuy.text = title
                timer.start()
            }
        }
    }
}
