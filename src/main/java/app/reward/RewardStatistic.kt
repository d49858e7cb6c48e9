/*
 * Turns reward-ad callback events into analytics reports. The caller passes an action code plus a
 * map of ad data. The code works out a price and a pull mode from the map. For some actions it
 * sends one or two BiReport events. Unless the action is 1006, it then uploads a BiEventBuilder
 * event whose extra JSON carries the APK version, the ad id and the action code, sometimes after
 * remapping that code. The instance fields hasLoaded and clickCount hold state across calls. This
 * class never resets them, so fill and click reports are sent once per instance.
 */
package app.reward

import adfield.AdFieldUtil
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.JsonBuilder2
import com.bravorio.fsds.account.AppState
import com.bravorio.fsds.account.BiEventBuilder
import com.bravorio.fsds.util.log.LogUtil
import com.bravorio.fsds.uuu.info.DAI
import app.splash.SplashManager

class RewardStatistic {
    @JvmField
    val logTag = "RewardStatistic"
    /**
     * Becomes true on the first 1001 call, which sends the platform-fill BiReport. Later 1001
     * calls skip that report but still reach the BiEventBuilder upload.
     */
    @JvmField
    var hasLoaded = false
    /**
     * Only the first 1005 call gets past the check. Later click calls return early and report
     * nothing at all, not even the BiEventBuilder upload.
     */
    @JvmField
    var clickCount: Int = 0

    // 激励广告统计
    fun reportRewardAd(context: Context, action: Int, map: Map<String, Any>, pos: Int,
                       isRealTimePull: Boolean, tag: String, ty: String,
                       entryName: String, diffLoadTime: Long) {

        // adPlat must be in the map as an integer. A missing key yields the text "null", and toInt
        // throws on it.
        val plat = map["adPlat"].toString().toInt()
        val adId = map["adId"].toString()
        // Stays 0 for any action outside the list below, so those reports carry price 0.
        var price: Int = 0

        // The price is resolved only for actions whose reports or extras use it.
        if (action == 1001
            || action == 1004
            || action == 1005
            || action == 1006
            || action == 1008
            || action == 1010
            || action == 1011) {

            // toString on a missing key gives "null", so each of these three strings can be the
            // word "null" rather than empty.
            var priceObj = map["price"].toString()
            val winPriceObj = map["win_price"].toString()
            var pricePObj: String = map["price_param"].toString()

            Log.d(logTag, "postAdStatistic: action = $action, $plat, $adId, priceObj = $priceObj, winPrice = $winPriceObj, pricePObj = $pricePObj")
            // The order of precedence is: a numeric win_price, then price, then price_param.
            // Example: price="1500", win_price="2000" gives 2000. If price is missing and
            // win_price is "null", price_param="300" gives 300.
            if (!TextUtils.isEmpty(winPriceObj) && TextUtils.isDigitsOnly(winPriceObj)) {
                priceObj = winPriceObj
            }
            if (!TextUtils.isEmpty(priceObj) && !priceObj.equals("null", true)) {
                pricePObj = priceObj
            }

            // isDigitsOnly rejects signs and decimals. So "-5" or "12.5" leaves price at 0 instead
            // of throwing.
            price = if (!TextUtils.isEmpty(pricePObj) && TextUtils.isDigitsOnly(pricePObj)) pricePObj.toInt() else 0
        }

        // 是否是实时拉取
        val isRealPull: Boolean = if (map.containsKey("is_real_pull")) {
            // If the key is present, its value must be a Boolean. Any other type, including null,
            // makes this cast throw.
            map["is_real_pull"] as Boolean
        } else {
            true
        }
        // The reason is filled in only when the map explicitly says is_real_pull=true. If the key
        // is absent, isRealPull still defaults to true but the reason stays null.
        val realPullReason = if (map.containsKey("is_real_pull") && isRealPull && map.containsKey("real_pull_reason"))
            map["real_pull_reason"].toString() else null

        // 上报给 BiEventBuilder 的 action，部分回调换成旧的 action
        var tempAction = action
        // This is used only in the debug log below. Actions that no branch handles leave it null.
        var desc1: String? = null
        // 曝光回调不经 BiEventBuilder 上报
        var skipUpload = false
        val extJsonBuilder = JsonBuilder2.create().reset()
            .put("adPlat", plat).putString("adId", adId).putString("tag", tag).putString("ty", ty)
            .put("action", tempAction)
        // These are the extras sent with the BiEventBuilder upload. The final action is added just
        // before sending, so any remapping in the when block is included.
        val extJsonBuilderParam = JsonBuilder2.create().reset()
                .put("apkVer", DAI.getApkVersion(context)).putString("adId", adId)
        // Every action that is uploaded shares this event id and event type. Only the extra JSON
        // changes.
        val biEventBuilder = BiEventBuilder.create().reset().setEventId(180)
            .setAdPlat(plat).setEventType(8)

        // Action codes that match no branch send no BiReport. They still fall through to the
        // BiEventBuilder upload with the original action.
        when (action) {
            1000 -> {
                desc1 = "请求"
            }

            // This branch sends two show reports with different pull-status labels. Only the first
            // includes the foreground flag.
            1006 -> {
                BiReport.newReport()
                    .putKey("da_ad_position_new", AdFieldUtil.getPositionName(pos))
                    .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(9))
                    .putKey("da_entry_name", entryName) // 埋点是哪来的
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告平台展示回调")
                    .putKey("da_ad_app_is_foreground", AppState.isForeground())
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", plat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")

                BiReport.newReport()
                    .putKey("da_ad_position_new", AdFieldUtil.getPositionName(pos))
                    .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告页面曝光")
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", plat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")

                desc1 = "广告内容曝光"
                // This is the only branch that suppresses the BiEventBuilder upload. Exposure is
                // reported only through BiReport.
                skipUpload = true
            }

            1005 -> {
                desc1 = "点击"
                // The duplicate check must come before clickCount++. Otherwise even the first
                // click would be seen as a repeat.
                if (clickCount > 0) {
                    Log.d(logTag, "postAdStatistic: has report click: $clickCount")
                    return
                }
                clickCount++
                BiReport.newReport()
                    .putKey("da_ad_position_new", AdFieldUtil.getPositionName(pos))
                    .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_pull_status", "广告素材点击")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", plat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_click")
            }

            1001 -> {
                // This local price shadows the resolved outer price. It is parsed straight from
                // the raw "price" entry through AdFieldUtil.
                val bid = map["price"]
                val priceParam = map["price_param"]
                val price = AdFieldUtil.parsePrice(bid)
                // bidding_price is added only when AdFieldUtil.parsePrice returns -1 for
                // price_param and the bid parses to 0 or more.
                if (AdFieldUtil.parsePrice(priceParam) == -1 && price >= 0) {
                    extJsonBuilderParam.put("bidding_price", price)
                }

                LogUtil.debug(logTag, "postAdStatistic: hasLoadedAd = $hasLoaded ===> $this")
                // The check, then the flag set, limit the fill report to one per instance, no
                // matter how many 1001 callbacks arrive.
                if (!hasLoaded) {
                    hasLoaded = true
                    // 请求成功
                    BiReport.newReport()
                        .putKey("da_ad_position_new", AdFieldUtil.getPositionName(pos))
                        .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(9))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告平台填充")
                        .putKey("da_ad_app_is_foreground", AppState.isForeground())
                        .putKey("da_ad_plat", plat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", ty)
                        .apply("da_ad_event_show")
                }

                desc1 = "请求成功"
            }

            1002 -> {
                desc1 = "请求失败"
            }

            1003 -> {
                desc1 = "请求超时"
            }

            1011 -> {
                // 奖励发放
                BiReport.newReport()
                    .putKey("da_ad_position_new", AdFieldUtil.getPositionName(pos))
                    .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(9))
                    .putKey("da_entry_name", entryName) // 埋点是哪来的
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告奖励发放")
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", plat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")

                desc1 = "奖励发放"
                // The BiEventBuilder upload gets 1006 instead of 1011. Because the when has
                // already run, this does not trigger the 1006 branch or its skipUpload.
                tempAction = 1006
            }

            1010 -> {
                BiReport.newReport()
                    .putKey("da_ad_position_new", AdFieldUtil.getPositionName(pos))
                    .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(9))
                    .putKey("da_entry_name", entryName) // 埋点是哪来的
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告播放完成")
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", plat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")

                desc1 = "广告播放完成"
                // Likewise, 1010 goes out as 1008 in the upload extras, while the BiReport above
                // keeps its own labels.
                tempAction = 1008
            }

            1004 -> {
                // win_price goes into the extras only when the resolved price is positive. A price
                // of 0 from missing or non-numeric input is left out.
                if (price > 0) {
                    extJsonBuilderParam.put("win_price", price)
                }

                // This is the only report that carries diffLoadTime. The parameter is not used by
                // any other action.
                BiReport.newReport()
                    .putKey("da_ad_position_new", AdFieldUtil.getPositionName(pos))
                    .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(9))
                    .putKey("da_entry_name", entryName) // 埋点是哪来的
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告jar展示回调")
                    .putKey("da_ad_app_is_foreground", AppState.isForeground())
                    .putKey("da_ad_pull_mode", if (isRealPull) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealPull) realPullReason else null)
                    .putKey("da_ad_plat", plat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .putKey("da_ad_diff_load_time", diffLoadTime)
                    .apply("da_ad_event_show")

                desc1 = "展示"
            }
        }

        LogUtil.debug(logTag, "postRewardAdStatistic: \t$plat, \t$adId, \t\t$action, " +
                "\t\toldAction=$tempAction:$desc1, \t\t$pos, price = $price, " +
                "\t\t${if (isRealTimePull) "实时" else "非实时"}")
        if (!skipUpload && biEventBuilder != null) {
            // The action is written here, after the when block, so the extras hold tempAction,
            // which may be remapped, not the incoming code.
            extJsonBuilderParam.put("action", tempAction)
            biEventBuilder.setExtra(extJsonBuilderParam.toJsonString())
            // The isRealTimePull parameter, not the map's is_real_pull, decides between an
            // immediate and a delayed send. Both calls pass the application context.
            if (isRealTimePull) {
                biEventBuilder.reportImmediately(context.applicationContext)
            } else {
                biEventBuilder.reportDelayed(context.applicationContext)
            }
        }
    }

    companion object {
        const val speedPageTitle = "加速页"
        const val guidePageTitle = "加速引导页"
    }
}
