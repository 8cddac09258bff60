/*
 * Supplies the OkHttp EventListener.Factory that turns each call's lifecycle callbacks into
 * BaseTask objects queued on YocksMonitor. For every new call, create takes a fresh numeric id and
 * gathers handle listeners from each registered fetcher. It adds a default
 * OkHttpEventHandleListenerImpl when the strategy allows reporting and stores the list in
 * eventHandleListenerMap under that id. The returned InnerEventListener tags every task with the
 * same numeric id and the request's x-traceid header. updateRealUrl lets an interceptor report a
 * rewritten URL for the same call through that listener.
 */
package com.yy.booster.httz.factory

import android.util.Log
import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.IHttpEventHandleListener
import com.yy.booster.httz.interfaces.IOkHttpEventFetcher
import com.yy.booster.httz.interfaces.OkHttpEventHandleListenerImpl
import com.yy.booster.httz.interfaces.TAG
import com.yy.booster.httz.task.BaseTask
import com.yy.booster.httz.task.CallEndTask
import com.yy.booster.httz.task.CallFailedTask
import com.yy.booster.httz.task.CallStartTask
import com.yy.booster.httz.task.ConnectEndTask
import com.yy.booster.httz.task.ConnectFailedTask
import com.yy.booster.httz.task.ConnectStartTask
import com.yy.booster.httz.task.ConnectionAcquiredTask
import com.yy.booster.httz.task.ConnectionReleasedTask
import com.yy.booster.httz.task.DnsEndTask
import com.yy.booster.httz.task.DnsStartTask
import com.yy.booster.httz.task.RequestBodyEndTask
import com.yy.booster.httz.task.RequestBodyStartTask
import com.yy.booster.httz.task.RequestHeadersEndTask
import com.yy.booster.httz.task.RequestHeadersStartTask
import com.yy.booster.httz.task.ResponseBodyEndTask
import com.yy.booster.httz.task.ResponseBodyStartTask
import com.yy.booster.httz.task.ResponseHeadersEndTask
import com.yy.booster.httz.task.ResponseHeadersStartTask
import com.yy.booster.httz.task.SecureConnectEndTask
import com.yy.booster.httz.task.SecureConnectStartTask
import com.yy.booster.httz.task.UrlChangeTask
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

object OkHttpEventFactory {

    /**
     * Keyed by the numeric id from YocksMonitor.traceId. This object only ever adds entries to it,
     * once per created call.
     */
    val eventHandleListenerMap = ConcurrentHashMap<Long, MutableList<IHttpEventHandleListener>>()

    /**
     * Read at every call creation, so a fetcher added later affects only calls created after it.
     */
    internal val iEventFetcherList = arrayListOf<IOkHttpEventFetcher>()


    fun getInstance(): EventListener.Factory = object : EventListener.Factory {
        override fun create(call: Call): EventListener {
            // Every created call consumes one id: three calls in a row get 0, 1 and 2.
            val traceId = YocksMonitor.traceId
            val list = arrayListOf<IHttpEventHandleListener>()

            iEventFetcherList.forEach {
                // A fetcher that returns null for this call adds nothing.
                it.fetch(call, traceId)?.let { listener ->
                    list.add(listener)
                }
            }

            // A missing strategy counts as not allowed.
            val isCan = YocksMonitor.reportStrategy?.isCanReport == true
            Log.d(TAG, "can report:$isCan")
            if (isCan) {
                list.add(OkHttpEventHandleListenerImpl(traceId))
            }

            // The entry is stored, and an InnerEventListener returned, even when the list is
            // empty. Tasks are therefore queued for every call whatever isCan says.
            eventHandleListenerMap[traceId] = list
            return InnerEventListener(traceId)
        }
    }

    fun registerEventListener(eventListener: IOkHttpEventFetcher, ) {
        iEventFetcherList.add(eventListener)
    }

    /**
     * Reads the call's original request, so a header added by an interceptor is not seen. A
     * missing header yields an empty string.
     */
    internal fun Call.traceId() = this.request().header("x-traceid") ?: ""



    /**
     * 在 Interceptor 中调用，把新的 url 通知给该 call 的 InnerEventListener。
     */
    @JvmStatic
    fun updateRealUrl(chain: Interceptor.Chain?, newUrl: HttpUrl) {
        // Only OkHttp's own chain exposes the call's event listener. Any other chain, or null,
        // leaves the call untouched.
        if (chain is RealInterceptorChain) {
            // A listener built by another factory is ignored, since only InnerEventListener can
            // record the change.
            when(val innerListener = chain.eventListener()){
                is InnerEventListener ->{
                    innerListener.onUrlChanged(newUrl)
                }
            }
        }
    }

    /**
     * Bridges OkHttp callbacks to the monitor queue, tagging each task with the call's numeric id
     * and its x-traceid header.
     */
    private class InnerEventListener(val traceIdL: Long) : EventListener() {

        private fun enqueue(call: Call, task: BaseTask) {
            // The setters return the task, so the tagged task is what gets queued. The string id
            // is read from the call's header on each event.
            YocksMonitor.enqueue(task.setTraceIdL(traceIdL).setTraceIdS(call.traceId()))
        }

        /**
         * Only the start task records network type, page and local IPs, read from iYocksReport
         * at call time; a missing reporter gives empty strings.
         */
        override fun callStart(call: Call) {
            enqueue(call, CallStartTask(call)
                .setCurrentPage(YocksMonitor.iYocksReport?.getCurrentPage() ?: "")
                .setCurrentNet(YocksMonitor.iYocksReport?.getCurrentNetType() ?: "")
                .setLocalIps(YocksMonitor.iYocksReport?.getCurrentLocalIP()))
        }

        override fun dnsStart(call: Call, domainName: String) {
            enqueue(call, DnsStartTask(call, domainName))
        }

        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            enqueue(call, DnsEndTask(call, domainName, inetAddressList))
        }

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            enqueue(call, ConnectStartTask(call, inetSocketAddress, proxy))
        }

        override fun secureConnectStart(call: Call) {
            enqueue(call, SecureConnectStartTask(call))
        }

        override fun secureConnectEnd(call: Call, handshake: Handshake?) {
            enqueue(call, SecureConnectEndTask(call, handshake))
        }

        override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
            enqueue(call, ConnectEndTask(call, inetSocketAddress, proxy, protocol))
        }

        override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy,
                                   protocol: Protocol?, ioe: IOException) {
            enqueue(call, ConnectFailedTask(call, inetSocketAddress, proxy, protocol, ioe))
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            enqueue(call, ConnectionAcquiredTask(call, connection))
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            enqueue(call, ConnectionReleasedTask(call, connection))
        }

        override fun requestHeadersStart(call: Call) {
            enqueue(call, RequestHeadersStartTask(call))
        }

        override fun requestHeadersEnd(call: Call, request: Request) {
            // Only the call is passed on; the request argument is not recorded.
            enqueue(call, RequestHeadersEndTask(call))
        }

        override fun requestBodyStart(call: Call) {
            enqueue(call, RequestBodyStartTask(call))
        }

        override fun requestBodyEnd(call: Call, byteCount: Long) {
            // byteCount is the request body size that OkHttp reports at the end of writing.
            enqueue(call, RequestBodyEndTask(call, byteCount))
        }

        override fun responseHeadersStart(call: Call) {
            enqueue(call, ResponseHeadersStartTask(call))
        }

        override fun responseHeadersEnd(call: Call, response: Response) {
            enqueue(call, ResponseHeadersEndTask(call, response))
        }

        override fun responseBodyStart(call: Call) {
            enqueue(call, ResponseBodyStartTask(call))
        }

        override fun responseBodyEnd(call: Call, byteCount: Long) {
            // byteCount is the response body size that OkHttp reports once reading ends.
            enqueue(call, ResponseBodyEndTask(call, byteCount))
        }

        override fun callEnd(call: Call) {
            enqueue(call, CallEndTask(call))
        }

        override fun callFailed(call: Call, ioe: IOException) {
            // Queued in place of a CallEndTask when the call fails.
            enqueue(call, CallFailedTask(call, ioe))
        }

        fun onUrlChanged(newUrl: HttpUrl) {
            // No Call is at hand here, so the task carries only the numeric id and no x-traceid
            // string. It is queued from the interceptor's thread, after any tasks already sent for
            // this call.
            YocksMonitor.enqueue(UrlChangeTask(newUrl).setTraceIdL(traceIdL))
        }
    }
}
