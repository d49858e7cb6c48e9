/*
 * Gson-mapped Int flags for three device identifiers, each defaulting to 0 and settable only
 * inside the class or by Gson. The class is open so UserChannelInfo can extend it and fill these
 * fields from the same JSON object.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 设备id标记
 */
open class DeviceIdFlags {

    /**
     * 是否有andid
     */
    @SerializedName("has_andid")
    var hasAndId: Int = 0
        private set

    /**
     * 是否有imei
     */
    @SerializedName("has_imei")
    var hasImei: Int = 0
        private set

    /**
     * 是否有oaid
     */
    @SerializedName("has_oaid")
    var hasOaid: Int = 0
        private set

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
