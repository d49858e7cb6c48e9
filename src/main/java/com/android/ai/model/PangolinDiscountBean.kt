/*
 * Holds a discount-coupon and paywall configuration that Gson decodes from a JSON payload. Each
 * field is bound to its JSON key by @SerializedName, not by its Kotlin name. The nested SubGroup
 * and its list of OrderTypeInfo entries are filled from the same payload, so one parse builds the
 * whole tree. Gson creates each object through its no-argument constructor, so any key missing
 * from the JSON keeps the initializer shown here.
 */
package com.android.ai.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class PangolinDiscountBean {

    @SerializedName("switch")
    val switch = 0         //开关
    /**
     * The default of -1 lets a caller tell a missing is_use key apart from an explicit 0.
     */
    @SerializedName("is_use")
    val isUse = -1         //是否被使用
    @SerializedName("title")
    val title: String? = null        //标题
    @SerializedName("first_dialog_btn")
    val firstDialogBtn: String? = null        //按钮文字
    @SerializedName("first_dialog_tag")
    val dialogTag: String? = null        //标签文字
    @SerializedName("dialog_btn")
    val dialogBtn: String? = null
    @SerializedName("user_msg")
    private var userMsg: String? = null
    @SerializedName("coupon_left")
    val couponLeft: String? = null
    @SerializedName("coupon_right")
    val couponRight: String? = null
    /**
     * Gson takes the element type from the field's declared generic type, so each entry of
     * order_type must be a JSON number.
     */
    @SerializedName("order_type")
    val orderType: List<Int>? = null
    /**
     * Kept as a raw Gson JsonObject, so its inner keys are not checked during parsing and must be
     * read out by whoever uses it.
     */
    @SerializedName("discount_info")
    val orderDiscount: JsonObject? = null
    @SerializedName("out_time")
    val outTime = 0
    @SerializedName("ticket_val")
    val ticketVal = 0f
    @SerializedName("ticket_type")
    val ticketType = 0         //1.折扣卡券 2.金额抵扣卡券
    @SerializedName("ticket_id")
    val ticketId: Long = 0         //卡券ID
    @SerializedName("group")
    val group: String? = null        //用户组：都为空就不下发
    /**
     * Read from left_time, while serverTime comes from time. Both are Long, and a missing key
     * leaves 0.
     */
    @SerializedName("left_time")
    val usableTime: Long = 0       //剩余时间
    @SerializedName("time")
    private var serverTime: Long = 0       //现在时间
    @SerializedName("pay_dialog_title")
    private var payDialogTitle: String? = null    //付费按钮弹窗标题
    @SerializedName("pay_dialog_txt")
    private var payDialogTxt: String? = null    //付费按钮弹窗内容
    @SerializedName("pay_dialog_btn")
    private var payDialogBtn: String? = null    //付费按钮
    @SerializedName("pay_type_txt")
    private var payTypeTxt: String? = null    //优惠zfb,wx
    @SerializedName("pay_btn")
    private var payBtn: String? = null    //购买按钮文字
    //折扣范围是其随机浮动范围，比如可以配置0.95，生效时是在距现价5%内进行随机显示，默认为0，不随机直接显示原价，配置范围为0-1之间
    @SerializedName("range")
    private var range = 0f
    //首次展示和使用次数限制
    @SerializedName("day_times")
    private var dayTimes = 0
    //自然周期最大展示次数
    @SerializedName("period_times")
    private var periodTimes = 0

    //付费页改版开关 0：旧页面；1：新页面(左右可滑动，多个支付方式)
    @SerializedName("vip_page_new")
    private var vipPageNew = 0

    //app加
    @SerializedName("red_day_times")
    private var redDayTimes = 0
    @SerializedName("red_period_times")
    private var redPeriodTimes = 0
    @SerializedName("red_btn_float")
    private var redBtnFloat: String? = null //红包入口支持range变量——><<余额拼团>>
    @SerializedName("red_dialog_title")
    private var redDialogTitle: String? = null //活动对话框标题
    @SerializedName("red_dialog_content")
    private var redDialogContent: String? = null //活动对话框内容，支持红包{}（显示取自红包数据）
    @SerializedName("red_dialog_btn")
    private var redDialogBtn: String? = null //活动按钮文案
    @SerializedName("app_add_page")
    private var appAddPage = 0 //红包弹窗app是否加页面
    /**
     * Null when the payload has no sub_group object, so callers must check it before reading any
     * member.
     */
    @SerializedName("sub_group")
    val subGroup: SubGroup? = null

    /**
     * Gson fills this from the sub_group object using the same key binding as the outer class.
     */
    class SubGroup {
        @SerializedName("name")
        val name: String? = null
        @SerializedName("banner_action")
        private var bannerAction = 0
        @SerializedName("not_pay_action")
        private var notPayAction = 0
        @SerializedName("multi_dialog_action")
        val multiDialogAction = 0
        /**
         * Unlike the top-level orderType list of numbers, each entry here holds orderType as a
         * string.
         */
        @SerializedName("new_ui")
        val newUi: ArrayList<OrderTypeInfo>? = null

        /**
         * Also prints the private action fields, which have no other accessor in this class.
         */
        override fun toString(): String {
            return "SubGroup(name=$name, bannerAction=$bannerAction, notPayAction=$notPayAction, multiDialogAction=$multiDialogAction)"
        }
    }

    class OrderTypeInfo {
        @SerializedName("orderType")
        val orderType: String? = null
        @SerializedName("ty")
        val ty: String? = null

        override fun toString(): String {
            return "OrderTypeInfo(orderType=$orderType, ty=$ty)"
        }
    }

    /**
     * Builds a one-line dump labelled with Kotlin field names rather than JSON keys. The nested
     * subGroup is printed through SubGroup.toString.
     */
    override fun toString(): String {
        return "PangolinDiscountBean(switch=$switch, isUse=$isUse, title=$title, firstDialogBtn=$firstDialogBtn, dialogTag=$dialogTag, dialogBtn=$dialogBtn, userMsg=$userMsg, couponLeft=$couponLeft, couponRight=$couponRight, orderType=$orderType, orderDiscount=$orderDiscount, outTime=$outTime, ticketVal=$ticketVal, ticketType=$ticketType, ticketId=$ticketId, group=$group, usableTime=$usableTime, serverTime=$serverTime, payDialogTitle=$payDialogTitle, payDialogTxt=$payDialogTxt, payDialogBtn=$payDialogBtn, payTypeTxt=$payTypeTxt, payBtn=$payBtn, range=$range, dayTimes=$dayTimes, periodTimes=$periodTimes, vipPageNew=$vipPageNew, appAddPage=$appAddPage, subGroup=$subGroup)"
    }
}
