/*
 * Reports the device as "64-bit" or "32-bit" by trying three sources in order and returning on the
 * first that gives an answer; it also lists the supported ABIs as a comma-separated string. Each
 * source sits in its own try, so a failure only prints a stack trace and falls through to the next
 * one.
 */
package device.cpu

import android.os.Build
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader

object CpuArchChecker {
    private const val TAG = "CpuArchChecker"

    fun getCpuArchitecture(): String {

        // 方法1：使用 System.getProperty("os.arch")
        try {
            val arch = System.getProperty("os.arch")
            if (arch != null) {
                Log.d(TAG, "getCpuArchitecture: os.arch = $arch")
                // 通常 arm64 的架构为 aarch64 或 arm64
                if (arch.contains("64")) {
                    return "64-bit"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 方法2：使用 getprop ro.product.cpu.abi 命令读取属性
        try {
            val process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            BufferedReader(InputStreamReader(process.inputStream)).use({ reader ->
                val abi: String? = reader.readLine()
                if (abi != null) {
                    Log.d(TAG, "getCpuArchitecture: ro.product.cpu.abi = $abi")
                    // 常见的 64 位 ABI 为 arm64-v8a
                    return if (abi.contains("arm64") || abi.contains("x86_64")) "64-bit" else "32-bit"
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // 方法3：使用 Build.SUPPORTED_ABIS
        try {
            val supportedAbis = Build.SUPPORTED_ABIS
            for (abi in supportedAbis) {
                Log.d(TAG, "getCpuArchitecture: supported abi = $abi")
                // Only an exact match of one of these two names counts. If no entry matches, the
                // method ends with the "32-bit" default.
                if (abi == "arm64-v8a" || abi == "x86_64") {
                    return "64-bit"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // 默认情况下认为是 32 位
        return "32-bit"
    }

    fun getAbiList(): String {
        val supportedAbis = Build.SUPPORTED_ABIS
        // 转为字符串
        return supportedAbis.joinToString(",")
    }

}
