package push

import android.content.Context

/**
 * A push channel of a phone vendor. register asks the vendor SDK for a push token; failures are
 * reported through PushReporter.
 */
interface PushPlatform {
    fun getPlatform(): String

    suspend fun register(context: Context, pushType: PushType)

    fun isXiaomiDevice(context: Context): Boolean

    /** Whether this channel can be used on this phone. */
    fun isAvailable(context: Context): Boolean
}
