/*
 * Fills a membership-expiry TextView and an ad-free-expiry TextView from a numeric vip level and
 * two timestamp strings. dealVipTimeShow first resets both views, then branches on the level: 4
 * shows a red expired notice, 2, 3 and 5 compare the end times with any free-trial end times
 * stored in SpM under "alipay", and 1 or less shows a purchase prompt. In the level-4 and
 * low-level branches, updateTrialStatus runs last and can overwrite the text just set when a trial
 * is active or VipUtil reports a member.
 */
package app.elvetix

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.bravorio.version.R
import com.bravorio.fsds.account.VipUtil
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.ppp.ali.PU
import kotlin.math.max

/**
 * 会员到期时间展示
 */

object VipTimeHelper {
    @SuppressLint("SetTextI18n")
    fun updateTrialStatus(context: Context, mTvTime: TextView) {
        val checkFreePay = PU.isFreePay(context)
        Log.d("PayMoreUtil", "changeFreeTrialStatus: checkFreePay=$checkFreePay")
        if (checkFreePay) {
            // 用户已进入免费试用状态 更新下信息
            val freeTryUse = SpM.getLong(context, "alipay", "trial_endTime", 0)
            val free_one = SpM.getLong(context, "alipay", "free_one_trial_endTime", 0)
            // Shows the later of the two stored trial end times; the 0 default means a missing key
            // loses to the other, e.g. 0 and 1000 give 1000.
            val str = PU.getDateTime(max(freeTryUse, free_one).toString())
            mTvTime.setTextColor(context.resources.getColor(R.color.color_5e4626))
            mTvTime.text = context.getString(R.string.vip_pay_close_title) + str
        } else {
            // With no active trial, the text changes only for a VipUtil member, so a non-member
            // keeps whatever text the caller set.
            if (VipUtil.isVip(context)) {
                mTvTime.setTextColor(context.resources.getColor(R.color.color_5e4626))
                mTvTime.text = context.getString(R.string.vip_pay_close_title) + VipUtil.getVipTime(context)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun dealVipTimeShow(
        activity: Activity,
        vip: Int,
        endTime: String,
        ad_end_time: String,
        mTvTime: TextView,
        mTvNoAdTime: TextView
    ) {
        Log.d("PayMoreUtil", "dealVipTimeShow: activity = $activity vip = $vip, endTime = $endTime, ad_end_time = $ad_end_time")
        // These views are reused on every call, so drawables, visibility and color are reset;
        // mTvNoAdTime stays hidden unless the ad-free branch below shows it.
        mTvTime.setCompoundDrawables(null, null, null, null)
        mTvTime.visibility = View.VISIBLE
        mTvTime.setTextColor(activity.resources.getColor(R.color.color_5e4626))
        mTvNoAdTime.visibility = View.GONE
        if (vip == 4) {
            // This red stays only if updateTrialStatus finds neither a trial nor a member;
            // otherwise it switches back to brown.
            mTvTime.setTextColor(Color.parseColor("#FF0000"))
            val str = activity.getString(R.string.has_due_time)
            mTvTime.text = str.buildColoredHtml(PU.getDateTime(endTime))
            updateTrialStatus(activity, mTvTime)
        } else {
            if (vip > 1) {
                Log.d("PayMoreUtil", "endTime = $endTime")
                var payEnd = false
                var isEnd = false
                // An empty string or a case-insensitive "null" counts as absent, so payEnd means
                // an ad-free end time exists and isEnd means the membership end time is missing.
                payEnd =
                    !(TextUtils.isEmpty(ad_end_time) || "null".equals(ad_end_time, true))
                //说明过期
                isEnd = if (TextUtils.isEmpty(endTime) || "null".equals(endTime, true)) {
                    true
                } else {
                    false
                }
                val checkFreePay = PU.isFreePay(activity)
                if (payEnd) {
                    VipUtil.saveAdEndTime(activity, ad_end_time)
                    // Because || short-circuits, endTime is parsed only when present; non-numeric
                    // text still makes toLong throw. The ad-free line shows when membership is
                    // missing or ad-free ends later, e.g. 2000 > 1000.
                    if (isEnd || ad_end_time.toLong() > endTime.toLong()) {
                        mTvNoAdTime.text = activity.getString(R.string.no_ad_vip_end_time) + PU.getDateTime(ad_end_time)
                        mTvNoAdTime.visibility = View.VISIBLE
                        // The main line is hidden when no trial is active and either the
                        // membership end is missing or vip is 5.
                        if ((isEnd && !checkFreePay) || vip == 5 && !checkFreePay) {
                            mTvTime.visibility = View.GONE
                        }
                    }
                }
                // Parsed as (!isEnd && vip < 4) || checkFreePay, so vip 5 gets main-line text only
                // during a trial.
                if (!isEnd && vip < 4 || checkFreePay) {
                    var userEndTime = endTime
                    var strResId = R.string.vip_pay_close_title
                    if (checkFreePay) {
                        if (isEnd) {
                            // A missing end time becomes "0" so toLong succeeds and any stored
                            // trial time wins the max.
                            userEndTime = "0"
                        }
                        val freeTryUse = SpM.getLong(activity, "alipay", "trial_endTime", 0)
                        val free_one = SpM.getLong(activity, "alipay", "free_one_trial_endTime", 0)
                        var max1 = max(freeTryUse, free_one)
                        userEndTime = max(userEndTime.toLong(), max1).toString()
                        // The trial title is used only when the chosen time equals trial_endTime,
                        // e.g. end 1000, trial 3000, one-trial 0 gives 3000.
                        if (userEndTime.toLong() == freeTryUse) {
                            strResId = R.string.try_use_endtime_title
                        }
                    }
                    val str = PU.getDateTime(userEndTime)
                    mTvTime.text = activity.getString(strResId) + str
                }
            } else {
                var str = activity.getString(R.string.pay_adv)
                // pay_adv is a format template; the app name filling it comes from another
                // package's resources.
                str = str.format(activity.getString(com.qq.e.R.string.app_name))
                mTvTime.text = str
                updateTrialStatus(activity, mTvTime)
            }
        }
    }

    /**
     * Joins the receiver and trailing with a space and colors only trailing; Html.fromHtml parses
     * the result, so markup inside trailing is interpreted too.
     */
    fun String.buildColoredHtml(trailing: String): Spanned {
        val html = "$this <font color='#5E4626'>$trailing</font>"
        return Html.fromHtml(html)
    }
}
