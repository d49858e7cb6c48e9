/*
 * Holds the ad publishing configuration that Gson fills from JSON; each field stays null when its
 * key is absent. Most annotated keys equal the property names, but btnSize is read from the
 * lowercase key "btnsize".
 */
package com.galtenor.kxqp.splash.bean

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class AdPubBean {
    var time: ParallelAdTimeBean? = null

    /**
     * 开屏下发摇一摇的配置
     */
    var shake: List<NewShakeBean>? = null

    var show: List<NewUserConfig>? = null

    /**
     * 广告屏蔽（黑名单）
     */
    @SerializedName("blacklist")
    var blacklist: List<BpkgBean>? = null

    /**
     *开屏下发按钮宽高阈值配置
     */
    @SerializedName("btnsize")
    var btnSize: List<NewShakeBean>? = null

    /**
     * 服务器下发平台、广告位各个等级的价格列表
     */
    @SerializedName("priceList")
    var priceList: JsonObject? = null

    /**
     * 用户标签
     */
    @SerializedName("userTag")
    var userTag: String? = null

    /**
     * 各个位置默认走的平台
     */
    @SerializedName("defaultPlats")
    var defaultPlats: List<Int>? = null

    /**
     * Prints every field, with nested beans shown through their own toString.
     */
    override fun toString(): String {
        return "AdPubBean(time=$time, shake=$shake, show=$show, blacklist=$blacklist, btnSize=$btnSize, priceList=$priceList, userTag=$userTag, defaultPlats=$defaultPlats)"
    }
}
