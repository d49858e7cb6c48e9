package com.galtenor.kxqp.util

import org.json.JSONObject

/**
 * Wraps the given JSONObject without copying it, so puts here change the caller's object.
 */
class JsonBuilder(private val mJsonObject: JSONObject) {
    fun put(key: String, value: Any?): JsonBuilder {
        // JSONObject.put replaces an existing key and removes it when the value is null.
        mJsonObject.put(key, value)
        return this
    }

    fun toJSONObject(): JSONObject {
        return mJsonObject
    }

    /** The wrapped object with what was put, for Kotlin callers as `builder.json`. */
    val json: JSONObject
        @JvmName("json") get() = mJsonObject

    /** The wrapped object with what was put (same as toJSONObject). */
    fun getJson(): JSONObject {
        return mJsonObject
    }

    /** The wrapped object with what was put (same as toJSONObject). */
    fun build(): JSONObject {
        return mJsonObject
    }

    override fun toString(): String {
        return mJsonObject.toString()
    }

    companion object
}
