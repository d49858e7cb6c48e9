/*
 * Process-wide entry point for a push socket. init sets up networking, a connectivity broadcast
 * receiver and a process lifecycle observer. connect stores the host and port on one shared
 * PushSocket, and every resume of the app refreshes that socket through syncStatus. Callers can
 * chain registerCallback and connect. init must run first, or syncStatus logs and returns without
 * a refresh.
 */
package com.android.socket

import android.app.Application
import android.content.IntentFilter
import android.util.Log

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import kotlin.jvm.JvmStatic

import pushsocket.LoginChecker
import pushsocket.NetworkManager
import pushsocket.SocketCallback
import pushsocket.SocketMessage

object ZMSocketClient : LifecycleEventObserver {
    /**
     * Makes init run its setup once; the flag is not synchronized, so init relies on being called
     * on the main thread.
     */
    private var initialized = false

    @JvmField
    var app: Application? = null

    private val socket = PushSocket()

    @MainThread
    @JvmStatic
    fun init(app: Application) {
        if (initialized) {
            return
        }
        this.app = app
        NetworkManager.setup(app)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        val pushNetworkReceiver = PushNetworkReceiver()
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        app.registerReceiver(pushNetworkReceiver, filter)
        initialized = true
    }

    @JvmStatic
    fun sendMessage(msg: SocketMessage): Boolean {
        return socket.send(msg)
    }

    @JvmStatic
    fun registerCallback(callback: SocketCallback): ZMSocketClient {
        LoginChecker.addCallback(callback)
        return this
    }

    @JvmStatic
    fun connect(ip: String, port: Int): ZMSocketClient {
        // A blank ip, or a port of zero or below, leaves the earlier host and port unchanged and
        // only logs; for example connect("", 8080) changes nothing.
        if (ip.isNotBlank() && port > 0) {
            socket.host = ip
            socket.port = port
        } else {
            Log.e("PushSocketClient", "connect: invalidate params ip: $ip port: $port")
        }
        return this
    }

    fun syncStatus() {
        val app = this.app
        if (app == null) {
            Log.e("PushSocketClient", "syncStatus: app is null")
            return
        }
        socket.refresh(app)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // The process owner sends ON_RESUME each time the app comes back to the foreground, so
            // the socket is refreshed on every return.
            Lifecycle.Event.ON_RESUME -> {
                syncStatus()
            }

            else -> {}
        }
    }

}
