/*
 * Gson-mapped response envelope holding a status code, a typed payload and a message; code and
 * data can be read publicly but set only inside the class or by Gson. Equality and hashing use
 * code alone, so two responses with the same code but different data compare equal, and toString
 * serializes the object back to JSON.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Api响应
 * @param T 响应数据类型
 */
class ApiResponse<T> {

    /**
     * 错误码
     */
    @SerializedName("code")
    var code: Int = 0
        private set

    /**
     * 响应数据
     */
    @SerializedName("data")
    var data: T? = null
        private set

    /**
     * 错误信息
     */
    @SerializedName("msg")
    private var msg: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiResponse<*>) return false
        return code == other.code
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
