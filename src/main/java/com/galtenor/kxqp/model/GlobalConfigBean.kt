/*
 * Holds the global-configuration response that Gson fills from JSON: an outer code, msg and data
 * object, with data carrying numeric switches, package lists and nested option objects. Each
 * field's JSON key comes from its @SerializedName, so Kotlin names may differ from keys, as
 * guidePopStatus does from guide_pop_status. Every property here has an initializer and each class
 * has a no-argument constructor, so a key missing from the JSON leaves an Int at 0 and an object
 * or list at null. Callers reach data through its getter and then the eight DataBean getters; most
 * other fields are private with no getter and appear only in toString output.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * 全局配置
 */
class GlobalConfigBean {
    /**
     * Stays 0 when the response has no code key; nothing outside this class reads it except
     * through toString.
     */
    @SerializedName("code")
    private val code = 0

    /**
     * Null when the JSON lacks data or holds it as null, so callers must check it before using any
     * DataBean getter.
     */
    @SerializedName("data")
    var data: DataBean? = null
        /**
         * Only code in this class, or reflective deserialisation, can assign it; outside code can
         * only read it.
         */
        private set

    @SerializedName("msg")
    private val msg: String? = null
    override fun toString(): String {
        return "GlobalConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}'
    }

    /**
     * The settings inside the data object; any missing Int flag stays 0, and outside code reads
     * values only through the getters below.
     */
    class DataBean {
        @SerializedName("appLockABTest")
        private var appLockABTest = 0

        /**
         * Its type is declared elsewhere and is exposed through getAdDelBtn.
         */
        @SerializedName("adDelBtn")
        private var adDelBtn: AdToNoAdBean? = null

        @SerializedName("forbidAddApp")
        private var forbidAddApp = 0

        @SerializedName("forbidBitApp")
        private val forbidBitApp = 0

        @SerializedName("forbidIndependent")
        private val forbidIndependent = 0

        @SerializedName("reportAdTime")
        private var reportAdTime = 0

        @SerializedName("pluginSwitch")
        private var pluginSwitch = 0

        @SerializedName("activityApp")
        private val activityApp: ActivityAppBean? = null

        @SerializedName("alertAb")
        private val alertAb: AlertAbBean? = null

        @SerializedName("adShowDays")
        private val adShowDays: AdShowDays? = null

        @SerializedName("deleteAppCache")
        private val deleteAppCache = 0

        @SerializedName("lockScreen")
        private val lockScreen: LockScreenBean? = null

        @SerializedName("showDataAndMemory")
        private val showDataAndMemory = 0

        @SerializedName("bz1show")
        private val bz1show = 0

        @SerializedName("isUploadLog")
        private val isUploadLog = 0

        /**
         * Declared with element type Any, so Gson builds each element from its JSON form: strings
         * as String, numbers as Double, objects as maps and arrays as lists.
         */
        @SerializedName("pkg64List")
        private val pkg64List: List<Any>? = null

        @SerializedName("support32pkg")
        private val support32pkg: List<String>? = null

        @SerializedName("preStartPkgs")
        private val preStartPkgs: List<String>? = null

        @SerializedName("pkgABTest")
        private val pkgABTest: List<String>? = null

        @SerializedName("protocolCheckedStatus")
        private val protocolCheckedStatus = 0

        @SerializedName("guide_pop_status")
        private val guidePopStatus = 0

        @SerializedName("vipBannerSwitch")
        private val vipBannerSwitch = 0

        @SerializedName("cycleSecondDiaLog")
        private val cycleSecondDiaLog = 0

        /**
         * The JSON key is spelled cycleRnewMgr; renaming the Kotlin field leaves the mapping
         * intact, but changing this annotation string stops the value from being read.
         */
        @SerializedName("cycleRnewMgr")
        private val cycleRenewMgr = 0

        @SerializedName("loadSourceDirJar")
        private val loadSourceDirJar = 0

        /** The server's switch for the config-gated features; 1 lets them run (GlobalConfigManager). */
        @SerializedName("status")
        private val status = 0

        fun getStatus(): Int {
            return status
        }

        fun getAdDelBtn(): AdToNoAdBean? {
            return adDelBtn
        }

        fun getAppLockABTest(): Int {
            return appLockABTest
        }

        fun getCycleRenewMgr(): Int {
            return cycleRenewMgr
        }

        fun getCycleSecondDiaLog(): Int {
            return cycleSecondDiaLog
        }

        fun getForbidAddApp(): Int {
            return forbidAddApp
        }

        fun getPluginSwitch(): Int {
            return pluginSwitch
        }

        /**
         * Returns the list instance the bean holds, or null when the key was missing; an empty
         * JSON array gives an empty list, not null.
         */
        fun getPreStartPkgs(): List<String>? {
            return preStartPkgs
        }

        /**
         * Prints all DataBean fields except status, cycleSecondDiaLog and cycleRenewMgr, and
         * nested beans print through their own toString.
         */
        override fun toString(): String {
            return "DataBean{" +
                    "activityApp=" + activityApp +
                    ", alertAb=" + alertAb +
                    ", mSVipABTest=" + adShowDays +
                    ", deleteAppCache=" + deleteAppCache +
                    ", lockScreen=" + lockScreen +
                    ", showDataAndMemory=" + showDataAndMemory +
                    ", bz1show=" + bz1show +
                    ", isUploadLog=" + isUploadLog +
                    ", pkg64List=" + pkg64List +
                    ", support32pkg=" + support32pkg +
                    ", preStartPkgs=" + preStartPkgs +
                    ", reportAdTime=" + reportAdTime +
                    ", pluginSwitch=" + pluginSwitch +
                    ", forbidAddApp=" + forbidAddApp +
                    ", forbidBitApp=" + forbidBitApp +
                    ", forbidIndependent=" + forbidIndependent +
                    ", pkgABTest=" + pkgABTest +
                    ", protocolCheckedStatus=" + protocolCheckedStatus +
                    ", guidePopStatus=" + guidePopStatus +
                    ", appLockABTest=" + appLockABTest +
                    ", adDelBtn=" + adDelBtn +
                    ", loadSourceDirJar=" + loadSourceDirJar +
                    ",vipBannerSwitch=" + vipBannerSwitch +
                    '}'
        }

        class ActivityAppBean {
            @SerializedName("pkgList")
            private val pkgList: List<String>? = null
            override fun toString(): String {
                return "ActivityAppBean{" +
                        "pkgList=" + pkgList +
                        '}'
            }
        }

        /**
         * Shared shape of the banner and splash entries in AdShowDays: an Int read from the key
         * switch, which stays 0 if absent, and a tag string.
         */
        class AdAbConfig {
            @SerializedName("switch")
            private val adSwitch = 0

            @SerializedName("tag")
            private val abTag: String? = null

            override fun toString(): String {
                return "AdAbConfig{" +
                        "adSwitch=" + adSwitch +
                        ", abTag='" + abTag + '\'' +
                        '}'
            }
        }

        /**
         * Both entries are null when the banner or splash key is absent.
         */
        class AdShowDays {
            @SerializedName("banner")
            private val banner: AdAbConfig? = null

            @SerializedName("splash")
            private val splash: AdAbConfig? = null
            override fun toString(): String {
                return "AdShowDays{" +
                        "banner=" + banner +
                        ", splash=" + splash +
                        '}'
            }
        }

        class AlertAbBean {
            @SerializedName("ab")
            private val ab: String? = null

            @SerializedName("info")
            private val info: String? = null

            override fun toString(): String {
                return "AlertAbBean{" +
                        "ab='" + ab + '\'' +
                        ", info='" + info + '\'' +
                        '}'
            }
        }

        class LockScreenBean {
            @SerializedName("time")
            private val time = 0

            /**
             * Named switchX in Kotlin but bound to the JSON key switch.
             */
            @SerializedName("switch")
            private val switchX = 0
            override fun toString(): String {
                return "LockScreenBean{" +
                        "time=" + time +
                        ", switchX=" + switchX +
                        ", day=" + day +
                        '}'
            }

            @JvmField
            var day = 0
        }
    }
}
