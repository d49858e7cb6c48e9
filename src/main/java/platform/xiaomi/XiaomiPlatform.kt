/*
 * Registers with the Xiaomi push service using the MI_APP_ID and MI_APP_KEY manifest meta-data,
 * and reports a PushFailure instead when either value is missing or blank. Registration runs on
 * the IO dispatcher with the application context.
 */
package platform.xiaomi

import android.content.Context
import android.os.Build
import com.xiaomi.mipush.sdk.MiPushClient
import push.MetaDataUtil
import push.PushFailure
import push.PushPlatform
import push.PushReporter
import push.PushType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 小米平台通道。
 */
class XiaomiPlatform : PushPlatform {
    override fun getPlatform(): String = "xiaomi"

    override suspend fun register(context: Context, pushType: PushType) {
        val appId = MetaDataUtil.getString(context, "MI_APP_ID")
        val appKey = MetaDataUtil.getString(context, "MI_APP_KEY")
        if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
            PushReporter.report(context, PushFailure(getPlatform(), null, "厂商未上架", "6.0.1"))
            return
        }
        withContext(Dispatchers.IO) {
            MiPushClient.registerPush(context.applicationContext, appId, appKey)
        }
    }

    /**
     * Matches when the manufacturer equals xiaomi or the brand contains xiaomi or redmi, compared
     * in lowercase with an English locale so the result does not depend on the device locale.
     */
    override fun isXiaomiDevice(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        return manufacturer == "xiaomi" ||
            brand.contains("xiaomi") ||
            brand.contains("redmi")
    }

    override fun isAvailable(context: Context): Boolean = false

    companion object
}
