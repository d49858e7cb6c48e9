/*
 * Registers on the process lifecycle from the main thread, moving there when called from another
 * thread, and checks notification permission on a background thread at each resume. Only a change
 * from the last seen state is reported: it sets three analytics properties and posts the new
 * boolean to permissionLiveData.
 */
package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner

import permission.PermissionUtil

import com.example.bytedancebi.BiManager
import com.galtenor.kxqp.util.ThreadUtil

import kotlin.jvm.JvmField

/**
 * 应用回到前台时，检查通知权限状态并上报
 */
object NotificationPermissionTask : LifecycleEventObserver {

    /**
     * Starts at -1, which equals neither 0 nor 1, so the first check always reports.
     */
    private var lastPermissionState = -1

    private var initialized = false

    private val TAG = "NotificationPermissionTask"

    private var app: Application? = null

    fun init(app: Application) {
        // Stored first because checkNotificationPermission returns silently while app is null.
        this.app = app
        // Lifecycle.addObserver must run on the main thread, hence the hop through ThreadUtil.
        val isMain = Thread.currentThread() == Looper.getMainLooper().thread
        if (!isMain) {
            ThreadUtil.runOnMainThread {
                postInit()
            }
            return
        }
        registerLifecycleObserver()
    }

    private fun postInit() {
        registerLifecycleObserver()
    }

    private fun checkNotificationPermission() {
        val app = app ?: return
        val permissionState =
            if (PermissionUtil.hasPermission(app, "android.permission.NOTIFICATION_SERVICE")) 1 else 0
        // Example: states 0, 0, 1 seen in turn report only the first 0 and then the 1.
        if (lastPermissionState == permissionState) {
            return
        }
        lastPermissionState = permissionState
        val state = if (permissionState == 1) "是" else "否"
        BiManager.setCommonProperty("da_is_notice_permissions", state)
        BiManager.setUserProperty("da_is_notice_permissions", state)
        BiManager.setUserProperty("is_user_open_notice", if (permissionState == 1) "打开" else "关闭")
        // postValue because this runs on a background thread; LiveData delivers the value to
        // observers on the main thread.
        permissionLiveData.postValue(permissionState == 1)

    }


    @JvmField
    val permissionLiveData = MutableLiveData<Boolean>()

    /**
     * Public, so it can also be called directly; repeat calls only log and return.
     */
    fun registerLifecycleObserver() {
        if (initialized) {
            Log.e(TAG, "SocketKeepAliveTask: initialized")
            return
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initialized = true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                ThreadUtil.runInBackground {
                    checkNotificationPermission()
                }
            }

            else -> {

            }
        }
    }
}
