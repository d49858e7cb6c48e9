/*
 * Gathers account, sharing and payment helpers, chiefly a decision on whether the current user
 * still counts as new. checkOldManAtPosition combines a day count from SpM, per-position ad config
 * and A/B flags with a first-seen timestamp kept in the "hello" preferences, then compares elapsed
 * time against local-day boundaries. setServerNewUserDays writes the day count that check reads as
 * its default. getNextDayStartTime repeats the same boundary arithmetic on the same timestamp. The
 * remaining methods build ShareInfo snapshots, query the server for an existing payment, and read
 * or write flags in the "alipay" preferences.
 */
package com.bravorio.fsds.ads.banner

import app.abtest.ABTestManager
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdConfigUtil
import com.example.bytedancebi.BiManager
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.splash.bean.NewUserConfig
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.HttpUtil
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.ResourceUtil2
import com.galtenor.kxqp.util.TouTiaoApiUtil
import com.bravorio.version.GameUtil
import com.bravorio.version.R
import com.bravorio.version.VersionManager
import com.bravorio.fsds.account.DialogUtil
import com.bravorio.fsds.account.SpStateNative
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.free.FSU
import com.bravorio.fsds.ppp.ali.PU
import com.bravorio.fsds.util.enc.AES
import com.bravorio.fsds.util.log.LogUtil
import com.bravorio.fsds.uuu.info.DAI
import org.json.JSONException
import org.json.JSONObject
import phoneinfo.PhoneInfoUser
import com.galtenor.kxqp.util.SchedulerUtil
import java.util.TimeZone

object ShareUtil {

    /**
     * Null until checkOldManAtPosition or getNextDayStartTime first runs; whichever runs first
     * opens the "hello" file and caches it for both.
     */
    @JvmField
    var prefs : SharedPreferences? = null

    /**
     * Splits on commas, drops trailing empty pieces, and maps each piece to the character whose
     * code is the number minus offset. For example, "66,67" with offset 1 gives "AB". An empty
     * input yields an empty string, and a non-numeric or empty inner piece throws
     * NumberFormatException.
     */
    @JvmStatic
    fun decodeWithOffset(value: String, offset: Int): String {
        val sb = StringBuffer()
        for (s in value.split(",").dropLastWhile { it.isEmpty() }) {
            sb.append((s!!.toInt() - offset).toChar())
        }

        return sb.toString()
    }

    /**
     * Returns true when the serial is non-empty and either fails to parse as a number or parses to
     * a nonzero number. A serial of "0" or "0000", or an empty one, shows the dialog and returns
     * false.
     */
    @JvmStatic
    fun checkImeiOrShowDialog(context: Context): Boolean {// 这个方法是判断是否开启了imei
        val imei: String? = PhoneInfoUser.getSerial(context)
        Log.d("ShareUtil", "imei:$imei")
        if (!TextUtils.isEmpty(imei)) {
            try {
                if (imei!!.toLong() != 0L) {
                    return true
                }
            } catch (e: Exception) {
                return true
            }
        }
        // The app name is substituted into the dialog text through String.format.
        var dialogContent = ResourceUtil2.getString(context, R.string.open_imei_dialog)
        val appName = ResourceUtil2.getString(context, R.string.app_name)
        dialogContent = String.format(dialogContent, appName)
        val dialog: Dialog? = DialogUtil.showDialog(
            context, dialogContent, true, null,
            ResourceUtil2.getString(context, R.string.share_register_but),
            object : DialogUtil.DialogCallback {
                override fun onCancel(dialog: Dialog) {
                }

                override fun onConfirm(dialog: Dialog) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            })
        // A dialog that is already showing is dismissed first, then shown again with outside-touch
        // cancelling turned off; only the confirm button dismisses it.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
        return false
    }

    /**
     * Uses position -1, which skips the per-position config and the A/B overrides, and is the only
     * case that updates BiManager's new-user flag.
     */
    @JvmStatic
    fun checkOldMan(context: Context): Boolean {
        return checkOldManAtPosition(context)
    }

    @JvmStatic
    @JvmOverloads
    fun checkOldManAtPosition(context: Context, position: Int = -1): Boolean {
        var result = true
        val posMsg = position.toString()
        val key = "check_new_user_in_a_few_days"
        // Number of days a user stays new; defaults to 2 unless setServerNewUserDays has stored a
        // value.
        var data = SpM.getInt(context, "app_info", key, 2)
        var adNewUserConfig: NewUserConfig? = null
        if (position != -1) {
            adNewUserConfig = AdConfigUtil.getAdNewUserConfig(context, position)
        }
        val plat = DualaidApkInfoUser.getTouFangPlatFrom(context)
        LogUtil.d(
            "ShareUtil",
            "checkOldMan: position = $position, adNewUserConfig = $adNewUserConfig, plat = $plat, ${ABTestManager.getAbKeyList()}"
        )
        var userAct = false
        // Config replaces the day count with showDay minus 1, clamped at 0; for example, showDay 3
        // gives 2 and showDay 0 gives 0. Which field pair is read depends on whether the platform
        // string is empty.
        if (adNewUserConfig != null) {
            if (TextUtils.isEmpty(plat)) {
                val showDay = adNewUserConfig.showDay
                data = Math.max(showDay - 1.toDouble(), 0.0).toInt()
                userAct = adNewUserConfig.getUserAct() == 1
            } else {
                data = Math.max(adNewUserConfig.touShowDay - 1.toDouble(), 0.0).toInt()
                userAct = adNewUserConfig.touUserAct == 1
            }
        }
        AdConfigUtil.reportAdNewUserShowBi(context, !TextUtils.isEmpty(plat))
        // The A/B overrides apply only when a position is given and win over the config values.
        // The first group forces 0 days with userAct set, and the second forces 0 days without it.
        if (position != -1) {
            if (ABTestManager.isKg1Enabled() || ABTestManager.isJw5Enabled()) {
                LogUtil.d("ShareUtil", "checkOldMan: KG-1 or JW-5")
                userAct = true
                data = 0
            } else if (ABTestManager.isKg2Enabled() || ABTestManager.isJw6Enabled() || ABTestManager.isKh1OrKh2Enabled() || ABTestManager.isKj1OrKj2Enabled()) {
                LogUtil.d("ShareUtil", "checkOldMan: KG-2 or JW-6")
                data = 0
                userAct = false
            } else {
                LogUtil.d("ShareUtil", "checkOldMan: other")
            }
        }
        LogUtil.d("ShareUtil", "checkOldMan: days = $data, act = $userAct")
        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE)
        }
        val preKey = "show_private_time"
        val newUsr = DualaidApkInfoUser.checkIsNewUser(context)
        var preTime = prefs!!.getLong(preKey, 0)

        val preKey1 = "old_main_$posMsg"

        LogUtil.d(
            "ShareUtil",
            "checkOldMan: new_usr = $newUsr, show_private_time = $preTime, ${prefs!!.getBoolean(
                preKey1,
                false
            )}, $userAct"
        )
        var checkKSReportDo = TouTiaoApiUtil.isReportEligible(context, 1)
        var checkKSReportDo2 = TouTiaoApiUtil.isReportEligible(context, 2)
        LogUtil.d(
            "ShareUtil",
            "checkOldMan: checkKSReportDo1=$checkKSReportDo, $checkKSReportDo2"
        )
        val isActivateSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context)
        // A stored -1 marks the user as permanently old and returns before the timestamp is
        // touched or the BI flag is set.
        if (preTime == -1.toLong()) {
            return true
        }
        if (newUsr) {
            // If either report check passes and launch succeeded, the window collapses to 0 days.
            if ((checkKSReportDo || checkKSReportDo2) && isActivateSuccess) {
                data = 0
            }
            LogUtil.d("ShareUtil", "checkOldMan: days=$data")
            val now = System.currentTimeMillis()
            // The first pass through the new-user branch records now as the first-seen time, so
            // later calls measure from it.
            if (preTime == 0.toLong()) {
                prefs!!.edit().putLong(preKey, now).apply()
                preTime = now
            }
            val yesterday = data
            // A zero-day window with userAct set but launch not yet successful is widened to one
            // day.
            if (yesterday == 0 && userAct && !isActivateSuccess) {
                data = 1
            }

            val timeZone = TimeZone.getDefault()

            val local = timeZone.rawOffset

            // Adding the raw UTC offset turns the timestamp into local wall-clock milliseconds;
            // rawOffset ignores daylight saving.
            val llPreviousDay = preTime + local

            // The remainder modulo 86,400,000 is the time since local midnight, so subtracting it
            // and adding one day gives the next local midnight. For example, at offset +8h with a
            // first visit at 22:00 local, the remainder is 79,200,000 and the result is preTime
            // plus 7,200,000.
            val nextDayStartTime = preTime - (llPreviousDay % (24 * 60 * 60 * 1000)) + 24 * 60 * 60 * 1000
            val sub = nextDayStartTime - preTime
            val sub1 = now - preTime

            // old user once the rest of the first local day plus (days - 1) further days have passed
            result = Math.abs(sub1.toDouble()) > sub + (data - 1) * 1000L * 60 * 60 * 24
            LogUtil.d("ShareUtil", "checkOldMan: b = $result, position = $position")
            if (position == -1) {
                BiManager.setNewUser(!result)
            }
        }
        return result
    }

    @JvmStatic
    fun isBaiduAdDeleted(context: Context): Boolean {
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
            .getBoolean("delete_baidu_ad", false)
    }

    @JvmStatic
    fun buildShareInfo(context: Context): ShareInfo {
        val shareInfo = ShareInfo()
        GameUtil.getInstance().setContext(context)
        val vm: VersionManager = VersionManager.getInstance()
        vm.setContext(context)
        shareInfo.setOtaVersion(DAI.getOTAVersion(context).toString() + "")
        shareInfo.setApkVersion(DualaidApkInfoUser.getApkVersion(context).toString() + "")
        shareInfo.setApkVersionName(DualaidApkInfoUser.getApkVersionName(context))
        shareInfo.setCompVersion(vm.getDefaultVersion())
        shareInfo.setMainVersion(DAI.getCurrentMainVersion(context).toString() + "")
        shareInfo.setApkMainCh(DAI.getApkMainCh(context).toString() + "")
        shareInfo.setApkSubCh(DAI.getApkSubCh(context).toString() + "")
        shareInfo.setUid(vm.getUserId())
        shareInfo.setRid(SpStateNative.getInstance().getCachedValue(context))
        shareInfo.setAid(PU.getAid(context))
        shareInfo.setShareCode(getShareCode(context))
        return shareInfo
    }

    @JvmStatic
    fun buildShareInfoWithCode(context: Context, code: String?): ShareInfo {
        val shareInfo = buildShareInfo(context)
        shareInfo.setInviteCode(code)
        return shareInfo
    }

    @JvmStatic
    fun buildShareInfoWithExtras(
        context: Context,
        code: String?,
        share: String?
    ): ShareInfo {
        val shareInfo = buildShareInfo(context)
        shareInfo.setShareContent(code)
        shareInfo.setInviteCode(share)
        return shareInfo
    }

    @JvmStatic
    fun isFreeTrialHidden(context: Context): Boolean {
        if (context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
            .getBoolean("hide_free_trial", false)
        ) {
            return true
        }
        val status = FSU.getInstance(context).getStatus()
        if (status == 2 || status == 3) {
            setFreeTrialHidden(context, true)
            return true
        }
        return false
    }

    @JvmStatic
    fun getHiddenKey(): String {
        return decodeWithOffset("109,122,109,113,117,116,105,98,115,102", 1)
    }

    @JvmStatic
    fun getNextDayStartTime(context: Context): Long {
        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE)
        }

        val preKey = "show_private_time"
        val preTime = prefs!!.getLong(preKey, 0)

        if (preTime == -1.toLong()) {
            return preTime
        }
        val timeZone = TimeZone.getDefault()

        val local = timeZone.rawOffset

        val llPreviousDay = preTime + local

        val nextDayStartTime = preTime - (llPreviousDay % (24 * 60 * 60 * 1000)) + 24 * 60 * 60 * 1000
        return nextDayStartTime
    }

    @JvmStatic
    fun getShareCode(context: Context): String? {
        var id = SpStateNative.getInstance().getCachedValue(context)
        if (!TextUtils.isEmpty(id) && TextUtils.equals(id, "null")) {
            id = ""
        }
        return context.getSharedPreferences(
            "alipay",
            Context.MODE_PRIVATE
        ).getString("share_code$id", null)
    }

    @JvmStatic
    fun getShareContent(context: Context): String? {
        val content = context.getSharedPreferences(
            "alipay", Context.MODE_PRIVATE
        ).getString("share_content", null)
        LogUtil.d("ShareUtil", "getShareContent: $content")
        return content
    }

    @JvmStatic
    @Throws(Exception::class)
    fun queryAlreadyPay(context: Context?): AlreadyPayInfo {
        val alreadyPayInfo = AlreadyPayInfo()
        GameUtil.getInstance().setContext(context)
        val vm: VersionManager = VersionManager.getInstance()
        vm.setContext(context)
        val sb: String = SchedulerUtil.getUrl(CommonData.CHECK_PAY_URL)
        val jsonBuilder = JsonBuilder(JSONObject())
        jsonBuilder.put("sdkver", DAI.getOTAVersion(context))
        jsonBuilder.put("vc", DualaidApkInfoUser.getApkVersion(context))
        jsonBuilder.put("vn", DualaidApkInfoUser.getApkVersionName(context))
        jsonBuilder.put("compver", vm.getDefaultVersion())
        jsonBuilder.put("mainver", DAI.getCurrentMainVersion(context))
        jsonBuilder.put("chid", DAI.getApkMainCh(context))
        jsonBuilder.put("subchid", DAI.getApkSubCh(context))
        jsonBuilder.put("uid", vm.getUserId())
        jsonBuilder.put("aid", PU.getAid(context))
        jsonBuilder.put("new", "1")
        val appId = SpStateNative.getInstance().getCachedValue(context)
        jsonBuilder.put("rid", appId)
        jsonBuilder.put("issl", "0")
        val content = jsonBuilder.getJson()
        Log.d("ShareUtil", "queryAlreadyPayForServer: $content")
        val enContent = AES.encrypt(content.toString())
        Log.d("ShareUtil", "queryAlreadyPayForServer: $enContent")
        Log.d("ShareUtil", "queryAlreadyPayForServer: $sb")
        val result = HttpUtil.post(sb.toString(), enContent, 15000, 15000)
        Log.d("ShareUtil", "result:_$result")
        if (!TextUtils.isEmpty(result)) {
            val decodeString = PU.decodeString(result, "utf-8")
            val jsonObject = JSONObject(decodeString)
            // Only a non-empty "alipay" sub-object is read; any other response leaves the defaults
            // in place.
            if (jsonObject.length() > 0) {
                val alipayInfo = jsonObject.optString("alipay")
                if (!TextUtils.isEmpty(alipayInfo)) {
                    val ali = JSONObject(alipayInfo)
                    val status = ali.optInt("status")
                    // A status of 0 counts as no payment, so type and status stay at the defaults
                    // of a fresh AlreadyPayInfo.
                    if (status != 0) {
                        alreadyPayInfo.setType(ali.optInt("type"))
                        alreadyPayInfo.setStatus(status)
                    }
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null")
            }
        }
        return alreadyPayInfo
    }

    @JvmStatic
    fun setFreeTrialHidden(context: Context, hide: Boolean) {
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
            .edit().putBoolean("hide_free_trial", hide).commit()
    }

    @JvmStatic
    fun setServerNewUserDays(context: Context?, content: String) {
        try {
            val jsonObject = JSONObject(content)
            val days = jsonObject.optInt("newUserDays", -1)
            LogUtil.d("ShareUtil", "setServerControlNewUserDays: $days")
            if (days != -1) {
                SpM.putInt(
                    context, "app_info",
                    "check_new_user_in_a_few_days", days
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
