/*
 * Describes one ad candidate in the parallel splash ad flow: platform, position, price, load
 * status and cached data. Its natural order ranks candidates best first, so sorting a list puts
 * the highest price at the front, or the highest ok_per when price comparison is off. Cached API
 * data counts as usable only while adData is set and less than one hour (3,600,000 ms) has passed
 * since apiLoadSuccessTime; if that time is left at 0, the check fails.
 */
package com.galtenor.kxqp.splash.bean

import org.json.JSONObject

/**
 * 开屏新版广告Bean
 */
class ParallelAdBean: Comparable<ParallelAdBean> {

    /**
     * 内部Id
     */
    var codeId: Int? = null
    var beanPosition: String? = null
    /**
     * 广告平台标识
     */
    var adPlat = 0
    var logicPlat: String = "0"
    var id: String = "0"
    var ty: String? = null
    /** 是否来自缓存 */
    var fromCache = false
    /**
     * 广告的缓存类别
     */
    var cacheType = 0
    var adPlatSub = 0
    var isCompeteAd = false
    /**
     * 是否是当前广告
     */
    private var is_now = 0
    var level = 0
    /**
     * 自己定义的广告唯一Id
     */
    var adId: String? = null
    /**
     * 广告价格，用于比价
     */
    var price = 0
    /**
     * 广告结束时间
     */
    var out_time = 0
    /**
     * 广告安装天数
     */
    var installDay = 0

    var lowPriceAd = false

    /**
     * is_now is stored as an Int but read as a flag: only the value 1 counts as true.
     */
    fun getIs_now(): Boolean {
        return is_now == 1
    }

    fun setIs_now(is_now: Int) {
        this.is_now = is_now
    }

    var status: AdStatus = AdStatus.WAITING
    /**
     * 标识
     */
    var tag: String = ""
    var threadLoadIndex = 0
    var v4_x_val: String = ""
    var v4_x_diff: Int = 0
    var onlyId: String? = null
    var arrayIndex = 0
    /**
     * 排好序后的次序
     */
    var requestOrder = 0
    var loopIndex = 1
    /**
     * 不用价格比较时，用于广告的比较
     */
    var ok_per = 0
    var adAvd:Any? = null
    /**
     * 记录上次广告的数据缓存
     */
    var adData: JSONObject? = null

    /**
     * 是否用价格比较，默认用价格比较。
     */
    var usePriceCompare = true

    /**
     * 展示在第几位广告
     */
    var showPosition = 0

    /**
     * api 广告数据加载成功的时间
     */
    var apiLoadSuccessTime: Long = 0

    // 广告数据存在且加载不超过1小时时缓存可用
    fun isApiAdCacheCanUse() = (adData != null && System.currentTimeMillis() - apiLoadSuccessTime < 1000 * 60 * 60)

    /**
     * Includes hashCode so separate beans with equal fields can be told apart in the output.
     */
    override fun toString(): String {
        return "ParallelAdBean{" +
                "codeId=" + codeId +
                ", beanPosition=" + beanPosition +
                ", adPlat=" + adPlat +
                ", logicPlat=" + logicPlat +
                ", id=" + id +
                ", ty=" + ty +
                ", fromCache=" + fromCache +
                ", cacheType=" + cacheType +
                ", showPosition=" + showPosition+
                ", level=" + level +
                ", adId='" + adId + '\''.toString() +
                ", price=" + price +
                ", out_time=" + out_time +
                ", is_now=" + is_now +
                ", status=" + status +
                ", threadLoadIndex=" + threadLoadIndex +
                ", v4_x_val=" + v4_x_val +
                ", v4_x_diff=" + v4_x_diff +
                ", arrayIndex=" + arrayIndex +
                ", requestOrder=" + requestOrder +
                ", isCompeteAd=" + isCompeteAd +
                ", ok_per=" + ok_per +
                ", tag=" + tag +
                ", adData=" + adData +
                ", loopIndex=" + loopIndex +
                ", installDay=" + installDay +
                ", lowPriceAd=" + lowPriceAd +
                ", hashCode=" + hashCode()
    }

    /**
     * Only this bean's usePriceCompare picks the mode; the other bean's flag is not read.
     */
    override fun compareTo(adBean: ParallelAdBean): Int {
        if(this.usePriceCompare) {
            //双方价格都为-1，不作比较
            if (adBean.price == -1 && this.price == -1) {
                return 0
            }

            // A price of -1 ranks after any other price, so such beans sink to the end of a sorted
            // list, and two of them tie.
            if (adBean.price == -1) {
                return -1
            }
            if (this.price == -1) {
                return 1
            }
            // Higher price comes first: this at 50 against another at 30 returns -1, so this sorts
            // ahead.
            if(adBean.price > this.price) {
                return 1
            }else if(adBean.price == this.price) {
                // At equal price, a bean with status LOAD_SUCCESS sorts ahead of one without it;
                // two beans in the same state tie.
                if(this.status == AdStatus.LOAD_SUCCESS && adBean.status != AdStatus.LOAD_SUCCESS) {
                    return -1
                }else if(this.status != AdStatus.LOAD_SUCCESS && adBean.status == AdStatus.LOAD_SUCCESS) {
                    return 1
                }else {
                    return 0
                }
            }else {
                return -1
            }
        }else {
            // Without price comparison, the larger ok_per comes first in the same descending way.
            if(adBean.ok_per == this.ok_per) {
                return 0
            }else {
                return if(adBean.ok_per > this.ok_per) {
                    1
                } else {
                    -1
                }
            }
        }
    }

    companion object {
        private const val TAG = "ParallelAdBean"
    }
}
