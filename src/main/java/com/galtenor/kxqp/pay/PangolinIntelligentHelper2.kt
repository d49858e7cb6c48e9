/*
 * Gathers the pay flow's discount logic in one object: it decides whether the discount drawer
 * should show, computes discounted order prices and sends the related reports. It reads two saved
 * sources. One is a JSON answer stored in the "pangolin_intelligent" preferences, which
 * getDiscountBean parses. The other is the answer DiscountManager keeps, which
 * getCachedDiscountBean and all price and availability checks use. shouldShowDialog tries the
 * stored drawer state first and only then asks DiscountManager, while getDiscountPrice relies on
 * isDiscountAvailable and reports any price that falls to zero or below.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.model.ApiResponse
import com.galtenor.kxqp.util.JsonBuilder2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravorio.fsds.account.ApiClient
import com.bravorio.fsds.account.BiEventBuilder
import com.bravorio.fsds.account.HttpClient
import com.bravorio.fsds.account.OrderInfo
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.util.log.LogUtil
import abtest.AbTestResult
import page.PageNameProvider
import java.util.Collections
import java.util.Locale

object PangolinIntelligentHelper2 {
    /**
     * Created on the first read of manager; clearCache reads it too, so calling clearCache first
     * creates a manager only to destroy it.
     */
    val managerLazy = lazy { DiscountCacheManager() }

    /**
     * Kept only in memory for the life of the process; nothing here saves it, and setDialogShown
     * and isDialogShown just write and read it.
     */
    @JvmField
    var dialogShown = false

    /**获取管理类实例*/
    val manager: DiscountCacheManager
        get() = managerLazy.value

    /**
     * Active only if a stored answer exists, the drawer was shown before (saved show time above
     * 0), authority is 1, state is 0 and the effective days have not run out since that show time.
     * Example: effectiveTime 3 gives 3 × 86,400,000 = 259,200,000 ms, so a drawer shown at time T
     * stays active while now < T + 259,200,000.
     */
    fun checkDiscountState(context: Context?): Boolean {
        var isActive = false
        val abTestResult = getDiscountBean(context)
        abTestResult?.apply {
            val dialogShowTime = SpM.getLong(
                context,
                "pangolin_intelligent",
                "discount_dialog_show_time",
                0L
            )
            Log.d("PangolinIntelligent", "checkDiscountState: $dialogShowTime")
            if (dialogShowTime > 0) {
                val curTime = System.currentTimeMillis()
                val effectiveInterval = (effectiveTime.toLong() * 24 * 60 * 60 * 1000)
                val isValidTime = curTime < (dialogShowTime + effectiveInterval)
                Log.d("PangolinIntelligent", "checkDiscountState: isValidTime=$isValidTime")

                isActive = authority == 1 && state == 0 && isValidTime
            }
        }

        return isActive
    }

    /**
     * 展示抽屉
     */
    @JvmStatic
    fun showDiscountDialog(context: Context, callback: ApiClient.ApiCallback?) {
        queryDiscount(context, callback)
    }

    /**
     * 获取抽屉状态
     * */
    @JvmStatic
    fun shouldShowDialog(context: Context?): Boolean {
        // The stored drawer state is checked first; DiscountManager is asked only when that state
        // is not active.
        return if (checkDiscountState(context)) {
            true//需要展示抽屉
        } else {//不展示抽屉
            //判断活动是否有效
            DiscountManager.isDiscountActive(context)
        }
    }

    /**
     * 展示默认弹窗
     * */
    @JvmStatic
    fun showDefaultDialog(context: Context) {
        DiscountManager.showDefaultDialog(context)
    }

    @JvmStatic
    fun clearCache() {
        manager.destroy()

    }

    /**
     * Parses the stored JSON as an ApiResponse wrapping AbTestResult on every call; within this
     * object only checkDiscountState uses it.
     */
    fun getDiscountBean(context: Context?): AbTestResult? {
        var abTestResult: AbTestResult? = null
        val discountBeanStr = SpM.getString(
            context,
            "pangolin_intelligent",
            "pangolin_discount_info",
            null
        )
        LogUtil.debug("PangolinIntelligent", "getDiscountBean: $discountBeanStr")
        // A missing or empty string leaves the result null, and a reply without data also gives
        // null.
        if (!TextUtils.isEmpty(discountBeanStr)) {
            val response: ApiResponse<AbTestResult>? = Gson().fromJson(
                discountBeanStr,
                object : TypeToken<ApiResponse<AbTestResult>>() {}.type
            )
            response?.data?.also {
                abTestResult = it
            }
        }
        return abTestResult
    }

    /**
     * When the discounts object exists it alone decides: the entry for the type, keyed by its
     * decimal string, must read as a non-zero number, and a missing entry counts as 0, so false.
     * Only without that object is the discountTypes list asked. A value that cannot be read as a
     * number throws and ends in false.
     */
    @JvmStatic
    fun isDiscountAvailable(context: Context, type: Int): Boolean {
        val discountBean = getCachedDiscountBean(context)
        val discountObj = discountBean?.discounts
        try {
            if (discountObj != null) {
                val amountObj = discountObj.get(type.toString())
                return (amountObj?.asFloat ?: 0f) != 0f
            }
            val categories = discountBean?.discountTypes
            if (categories != null) {
                return categories.contains(type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    @JvmStatic
    fun loadDiscountInfo(context: Context) {
        DiscountManager.doCheck(context)
    }

    @JvmStatic
    fun getCachedDiscountBean(context: Context): AbTestResult? {
        return DiscountManager.getDiscountBean(context)
    }

    /**
     * Returns the order price unchanged unless the DiscountManager answer has state 0 and the
     * order type passes isDiscountAvailable; in that case the result is always formatted with two
     * decimals and a dot separator.
     */
    @JvmStatic
    fun getDiscountPrice(context: Context, checkedItem: OrderInfo): String {
        getCachedDiscountBean(context)?.apply {
            if(this.state==0) {
                val discountObj = this.discounts
                val isDiscountAvailable =
                    isDiscountAvailable(context, checkedItem.ty.toInt())
                LogUtil.debug("PangolinIntelligent", "getDiscountPrice: $discountObj, ${checkedItem.ty}")
                if (isDiscountAvailable) {
                    val amount: Float
                    val field = discountObj?.get(checkedItem.ty)
                    // The per-type amount wins; the answer's single discount value is used only
                    // when there is no discounts object or no entry for this type.
                    amount = if (discountObj != null && field != null) {
                        field.asFloat
                    } else {
                        discount
                    }
                    LogUtil.debug("PangolinIntelligent", "getDiscountPrice: ticketVal=$amount")
                    var orderPrice = checkedItem.orderCurrentPrice.toFloat()
                    // Type 1 subtracts a fixed amount; type 2 treats the amount as tenths of the
                    // price, so price 30 with amount 8 gives 30 × 8 × 0.1 = 24.00. Any other type
                    // leaves the price as it is but still formats it.
                    when (ticketType) {
                        1 -> {
                            orderPrice -= amount
                        }
                        2 -> {
                            orderPrice *= amount
                            orderPrice *= 0.1f
                        }
                        else -> {
                            //do nothing
                        }
                    }

                    //价格小于等于0时，直接上报异常
                    if (orderPrice <= 0) {
                        val pageName = if (context is PageNameProvider){
                            context.pageName
                        }else {
                            context.javaClass.simpleName
                        }
                        // The event carries order, ticket and group so a price at or below zero
                        // can be traced; the value is still returned afterwards, so price 5 minus
                        // amount 10 returns "-5.00".
                        BiReport.builder().putKey("da_activity", pageName)
                            .putKey("da_order_price", checkedItem.orderCurrentPrice)
                            .putKey("da_order_name", checkedItem.orderName)
                            .putKey("da_order_id", checkedItem.orderId)
                            .putKey("da_order_ty", checkedItem.ty)
                            .putKey("da_discount_strategy_group", getGroup(context))
                            .putKey("da_ticket_type", this.ticketType)
                            .putKey("da_ticket_id", this.ticketId)
                            .putKey("da_ticket_value", amount)
                            .apply("da_order_exception_price")
                    }
                    return String.format(Locale.ENGLISH, "%.2f", orderPrice)
                }
            }

        }
        return checkedItem.orderCurrentPrice
    }

    /**
     * Reads the same preference key as report but defaults to an empty string, where report
     * defaults to "default".
     */
    @JvmStatic
    fun getGroup(context: Context?): String {
        return SpM.getString(
            context,
            "pangolin_intelligent",
            "pangolin_intelligent_group",
            ""
        )
    }

    /**
     * Returns 0 when there is no discounts object, it is empty, or an entry cannot be read as a
     * number, since the exception is caught before bestDiscount changes. For type 2 a smaller
     * multiplier gives a lower price, so the minimum is best: {8, 9} gives 8. For other types the
     * largest amount is best: {5, 10} gives 10.
     */
    @JvmStatic
    fun getBestDiscount(discountBean: AbTestResult): Float {
        LogUtil.debug("PangolinIntelligent", "getBestDiscountOrder: $discountBean")
        var bestDiscount = 0f
        val discountObj = discountBean.discounts
        if (discountObj != null) {
            try {
                val keys = discountObj.keySet()
                val discountList = mutableListOf<Float>()
                for (k in keys) {
                    discountObj[k]?.also {
                        discountList.add(it.asFloat)
                    }
                }
                if (discountList.isNotEmpty()) {
                    //1=固定金额 2=百分比
                    bestDiscount = when (discountBean.ticketType) {
                        2 -> {
                            Collections.min(discountList)
                        }

                        else -> {
                            Collections.max(discountList)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bestDiscount
    }

    /**
     * The group falls back to the cached answer's group only while the saved group is missing or
     * equals "default", and only if that group is non-empty. Type 1 is sent as a show event and
     * any other type as a click, both under event id 127000.
     */
    @JvmStatic
    fun report(context: Context, type: Int) {
        var group = SpM.getString(
            context,
            "pangolin_intelligent",
            "pangolin_intelligent_group",
            "default"
        )
        if (TextUtils.equals(group, "default")) {
            val discountBean = getCachedDiscountBean(context)
            if (discountBean?.group?.length ?: 0 > 0) {
                group = discountBean?.group!!
            }
        }
        val ext = JsonBuilder2.create().reset()
            .putString("group", group)
            .toJsonString()
        Log.d("PangolinIntelligent", "statisticDiscountDialog: $ext")
        val eventBuilder = BiEventBuilder.create().reset().setEventId(127000).setEventType(type).setExtra(ext)
        if (type == 1) {
            eventBuilder.reportShow(context)
        } else {
            eventBuilder.reportClick(context)
        }
    }

    /**
     * Asks the server for the discount of this user (see DiscountManager.checkDiscountHint, which
     * also saves it); callback gets the reply or the failure.
     */
    @JvmStatic
    fun queryDiscount(context: Context, callback: ApiClient.ApiCallback?) {
        DiscountManager.checkDiscountHint(context, object : HttpClient.Callback {
            override fun onSuccess(response: String) {
                callback?.onSuccess(response)
            }

            override fun onFailed(info: String) {
                callback?.onFailed(info)
            }
        })
    }

    /** True while a discount of the server is running for this user (DiscountManager). */
    @JvmStatic
    fun hasDiscount(context: Context?): Boolean {
        return DiscountManager.isDiscountActive(context)
    }

    /** The saved discount answer of the server (see getCachedDiscountBean). */
    @JvmStatic
    fun getAbTestResult(context: Context): AbTestResult? {
        return getCachedDiscountBean(context)
    }

    /** Name of the discount sub-group of this user for the reports; the A/B group without one. */
    @JvmStatic
    fun getStrategyGroupName(context: Context?): String {
        // A null or empty sub-group name falls back to getGroup, which can itself return an empty
        // string.
        val name = DiscountManager.getSubGroup(context)?.getName()
        return if (name.isNullOrEmpty()) getGroup(context) else name
    }

    //是否展示抽屉弹窗
    fun isDialogShown() = dialogShown

    fun setDialogShown(dialogShown: Boolean) {
        this.dialogShown = dialogShown
    }

}
