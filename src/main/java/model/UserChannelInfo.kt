/*
 * Adds a user id plus first-level channel and creation fields to the inherited device flags, so a
 * single Gson object fills both sets of fields. Identity rests on userId alone: equals and
 * hashCode ignore channels, dates and flags, so two instances with the same userId are treated as
 * equal in sets and maps.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Objects

/**
 * 用户渠道信息
 */
class UserChannelInfo(userId: String) : DeviceIdFlags() {

    /**
     * 用户id
     */
    @SerializedName("userId")
    val userId: String

    /**
     * 一级渠道id
     */
    @SerializedName("first_chid")
    private var chid: String = ""

    /**
     * 二级渠道id
     */
    @SerializedName("first_subchid")
    private var subChid: String = ""

    /**
     * 创建时间
     */
    @SerializedName("create_date")
    private var createDate: String = ""

    init {
        this.userId = userId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserChannelInfo) return false
        if (userId != other.userId) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes only userId, matching equals, so equal instances always land in the same bucket.
        return Objects.hashCode(userId)
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
