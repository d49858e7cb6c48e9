/*
 * Holds the prices and order attributes of one payment as mutable properties, filled by one of two
 * constructors or by setter-style methods that each write a single property. The getter and setter
 * helpers are aliases: getPayPrice and setActualPrice both use needPayMoney, and getOriginPrice
 * and setPrice both use originMoney.
 */
package com.bravorio.fsds.ads.banner

public class PayBean {

    var flag: String? = null

    //实际支付费用
    var needPayMoney: String? = null

    //优惠费用
    var favourableMoney: String? = null

    //原价
    var originMoney: String? = null

    var orderContent: String? = null

    var orderType: String? = null

    var batchOrder: String? = null

    var retrieveGroup: String? = null

    var renewVipGroup: String? = null

    var discount: String? = null

    var randomCoupon = 0

    var adUpgId: String? = null

    var payBiJson: String? = null

    var ticketType: Int = 0

    // Order info for an SDK-type payment; empty means the ordinary pay flow.
    var payInfo: String? = null

    fun getPayPrice(): String? = needPayMoney

    fun setActualPrice(price: String?) { needPayMoney = price }

    fun getOriginPrice(): String? = originMoney

    fun setPrice(price: String?) { originMoney = price }

    fun setBatchInfo(batchInfo: String?) { batchOrder = batchInfo }

    fun setBiJson(biJson: String?) { payBiJson = biJson }

    fun setOrderName(orderName: String?) { orderContent = orderName }

    fun setPayFlag(payFlag: String?) { flag = payFlag }

    /**
     * Sets only the three amounts, so flag, orderContent and the other properties keep their null
     * or zero defaults.
     */
    constructor(
        needPayMoney: String?,
        favourableMoney: String?,
        originMoney: String?
    ) {
        this.needPayMoney = needPayMoney
        this.favourableMoney = favourableMoney
        this.originMoney = originMoney
    }

    /**
     * favourableMoney is set to an empty string here, not left null as in the other constructor,
     * so toString prints it as ''.
     */
    constructor(flag: String?, needPayMoney: String?, originMoney: String?, orderContent: String?) {
        this.flag = flag
        this.needPayMoney = needPayMoney
        favourableMoney = ""
        this.originMoney = originMoney
        this.orderContent = orderContent
    }

    /**
     * Lists every property except payInfo, and quotes only the three money fields.
     */
    override fun toString(): String {
        return "PayBean(flag=$flag, needPayMoney='$needPayMoney', favourableMoney='$favourableMoney', originMoney='$originMoney', orderContent=$orderContent, orderType=$orderType, batchOrder=$batchOrder, retrieveGroup=$retrieveGroup, renewVipGroup=$renewVipGroup, discount=$discount, randomCoupon=$randomCoupon, adUpgId=$adUpgId, payBiJson=$payBiJson, ticketType=$ticketType)"
    }
}
