/*
 * Holds one shared OkHttp client and two Retrofit instances, and adapts Retrofit calls on
 * ResponseBody to ApiClient.ApiCallback. sOkHttpClient is built once, and createOkHttpClient
 * derives further clients from it that share its connection pool and dispatcher while adding
 * timeouts and interceptors. init must run before create or createFolderRequest, which read the
 * lateinit busRetrofit and folderRetrofit. Requests then go out either asynchronously through
 * enqueueRetrofitCall, with results posted to the main thread, or blocking through
 * executeRetrofitCall. eventListener counts connections and logs how often they are reused.
 */
package com.galtenor.kxqp.util

import android.os.Process
import android.util.Log
import retrofit2.converter.gson.GsonConverterFactory
import com.galtenor.kxqp.util.retrofit.NetService
import com.galtenor.kxqp.util.retrofit.StringConverterFactory
import com.bravorio.fsds.account.ApiClient
import com.bravorio.fsds.util.log.LogUtil
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Connection
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

object RetrofitUtil {
    private val TAG: String = "RetrofitUtil"
    private lateinit var busRetrofit: Retrofit
    private lateinit var folderRetrofit: Retrofit
    /**
     * Base URL used by getRetrofitInstance when no url is given.
     */
    private var baseUrl: String = CommonData.userIconServerHostUrlSsl

    val sOkHttpClient: OkHttpClient

    init {
        // Keeps up to 50 idle connections, each dropped after 30 seconds unused.
        val connectionPool = ConnectionPool(50, 30L, TimeUnit.SECONDS)

        sOkHttpClient = OkHttpClient.Builder()
            .connectionPool(connectionPool)
            .dispatcher(Dispatcher())
            .build()
    }

    fun create(): NetService = create(NetService::class.java)

    fun createFolderRequest(): NetService = createFolderRequest(NetService::class.java)

    /**
     * newBuilder keeps sOkHttpClient's pool and dispatcher, so every client made here reuses the
     * same sockets and request limits. Interceptors run in the order they are added: the given
     * one, then the body logger when LogUtil.logEnabled is set, then domainInterceptor.
     */
    fun createOkHttpClient(interceptor: Interceptor?, dns: Dns?): OkHttpClient {
        val build = sOkHttpClient.newBuilder()
                .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
        interceptor?.let { build.addInterceptor(it) }
        dns?.let {
            build.dns(it)
        }
        if (LogUtil.logEnabled) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // Log信息拦截器
            build.addInterceptor(loggingInterceptor)
        }
        // domainInterceptor is read only when a client is built, so it must be set before init or
        // getRetrofitInstance for those clients to get it.
        domainInterceptor?.let {
            build.addInterceptor(it)
        }
        return build.build()
    }
    var domainInterceptor: Interceptor? = null

    /**
     * Throws UninitializedPropertyAccessException if init has not run yet; createFolderRequest
     * below behaves the same way.
     */
    fun <T> create(service: Class<T>): T {
        return busRetrofit.create(service)
    }

    fun <T> createFolderRequest(service: Class<T>): T {
        return folderRetrofit.create(service)
    }

    @JvmOverloads
    fun getRetrofitInstance(url: String? = null, interceptor: Interceptor? = null, dns: Dns? = null): Retrofit {
        // A null or empty url falls back to the baseUrl property.
        val baseUrl = url.takeIf { !it.isNullOrEmpty() } ?: this.baseUrl
        // StringConverterFactory is added before Gson, so Retrofit asks it first for each type,
        // and Gson only handles the types it returns no converter for.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createOkHttpClient(interceptor, dns))
                // Callbacks on the main thread, as Retrofit does by itself on a device.
                .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
                .build()
    }

    /**
     * Folder requests use CommonData.folderHostUrlSsl and all others use baseUrl; both clients get
     * the same interceptor.
     */
    fun init(interceptor: Interceptor?) {
        folderRetrofit = getRetrofitInstance(CommonData.folderHostUrlSsl, interceptor)
        busRetrofit = getRetrofitInstance(interceptor = interceptor)
    }

    class ResponseCallback(private val callback: ApiClient.ApiCallback) : Callback<ResponseBody> {
        override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
            callback.onFailed(t.message)
        }

        /**
         * A successful response passes the body text to onSuccess, and any other response passes
         * the error body text to onFailed. Either text may be null when there is no body.
         */
        override fun onResponse(call: retrofit2.Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                callback.onSuccess(response.body()?.string())
            } else {
                callback.onFailed(response.errorBody()?.string())
            }
        }
    }

    /**
     * A null call fails at once on the calling thread, not through the main-thread callback
     * executor.
     */
    fun enqueueRetrofitCall(responseBodyCall: retrofit2.Call<ResponseBody>?, callback: ApiClient.ApiCallback) {
        if (responseBodyCall == null) {
            callback.onFailed("responseBodyCall is null")
            return
        }
        responseBodyCall.enqueue(ResponseCallback(callback))
    }

    /**
     * Blocks the calling thread until the response arrives. Returns null for a null call, an
     * unsuccessful response, a missing body or any exception; an exception is printed and not
     * rethrown.
     */
    fun executeRetrofitCall(responseBodyCall: retrofit2.Call<ResponseBody>?): String? {
        if (responseBodyCall == null) {
            return null
        }
        try {
            val response = responseBodyCall.execute()
            if (response.isSuccessful) {
                return response.body()?.string()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // 触发日志记录
    val eventListener = object : EventListener() {
        // Counts connectStart events, which OkHttp fires only when it dials a new connection, not
        // for every request.
        private var totalRequests = 0
        private var newConnections = 0
        private val connectionIds = mutableSetOf<Int>()

        // For example, 4 counted starts and 2 distinct connections give (4 - 2) / 4 = 0.5, which
        // is logged as 50%. The rate is 0 before any start.
        private fun getReuseRate(): Float {
            return if (totalRequests > 0)
                (totalRequests - newConnections).toFloat() / totalRequests
            else 0f
        }

        override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
            Log.d(TAG, "connectFailed: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy, protocol = $protocol, ioe = $ioe")
        }

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            super.connectStart(call, inetSocketAddress, proxy)
            Log.d(TAG, "connectStart: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy")
            totalRequests++
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            super.connectionAcquired(call, connection)
            // The identity hash tells connections apart. Set.add returns false for a connection
            // already seen, so a reused connection is not counted again.
            val connectionId = System.identityHashCode(connection)
            if (connectionIds.add(connectionId)) newConnections++
            Log.d("TCP复用--test", "connectionAcquired: connection = ${connection.socket()}, pid = ${Process.myPid()}, url = ${call.request().url} ,thread = ${Thread.currentThread().id}, 连接获取: ${connection.hashCode()}, 新连接: $newConnections, 总请求: $totalRequests, 复用率: ${getReuseRate() * 100}%")
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            super.connectionReleased(call, connection)
            // Release only logs; no counter changes here.
            val connectionId = connection.hashCode()
            Log.d("TCP复用--test", "connectionReleased: connection = ${connection.socket()}, 连接释放: $connectionId, 新连接: $newConnections, 总请求: $totalRequests, 复用率: ${getReuseRate() * 100}%")
        }

        override fun secureConnectStart(call: Call) {
            super.secureConnectStart(call)
            Log.d(TAG, "secureConnectStart: call = $call")
        }
    }
}
